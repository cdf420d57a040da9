/*
 * Shows the polls of one feed as two swipeable tabs, Recent and Top, each a child list fragment
 * built from a sub-tab model that wraps the current model. The model comes from the arguments. The
 * tabs are rebuilt from it whenever refreshListToSelectedFeed swaps it, because the adapter
 * reports every page as changed. The floating button expands a sheet; when that animation ends the
 * poll creation screen opens, and its result contracts the sheet again. The selected feature item
 * is a static field shared by all instances and is carried across recreation through the saved
 * state.
 */
package com.elraria.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.fabtransitionactivity.SheetLayout;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.models.FeatureItem;
import com.elraria.models.feed.PollList;
import com.elraria.views.CustomViewPager;
import com.elraria.elraria.ITitleUpdater;
import com.elraria.elraria.R;
import com.elraria.elraria.WGCreatePollActivity;

import java.util.ArrayList;
import java.util.List;

public class WGPollListFragment extends Fragment implements WGSinglePollListFragment.ICordinator, ITitleUpdater, SheetLayout.OnFabAnimationEndListener {

	public static final String ARG_KEY_MODEL = "model";
    private static final String TAG = "WGPollList";
	private static final String FEATURE_ITEM = "lastSelectedFeatureItem";
    /**
     * Static, so one value is shared by every instance of this fragment; it is set by the
     * two-argument newInstance and by refreshListToSelectedFeed, and it is read for the title.
     */
    public static FeatureItem selectedFeatureItem;

    WGPollListModel model;
    private FloatingActionButton fab;
    SheetLayout mSheetLayout;
    private TabLayout tabs;
    CustomViewPager pager;
    WGSinglePollListFragment recentPollsFragment;
    WGSinglePollListFragment topPollsFragment;
    List<Page> pages;
    /**
     * Request code for the poll creation screen; onActivityResult contracts the sheet only for
     * this code.
     */
    public static final int ACTIVITY_FAB_CLOSE = 111;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both newInstance methods store the model under this key; a fragment built without them
		// has no arguments to read here.
		this.model = (WGPollListModel)getArguments().getSerializable(ARG_KEY_MODEL);
        this.pages = new ArrayList<Page>();
        // Pages are added in tab order, so position 0 is Recent and position 1 is Top. Each
        // createPage reads the model field when it is called, not when it is added, so pages built
        // after a refresh use the new model.
        this.pages.add(new Page(R.string.tab_recent) {
            public Fragment createPage() {
                recentPollsFragment = WGSinglePollListFragment.newInstance(new WGPollListModelSubTab(model, PollList.Order.Recent), WGPollListFragment.this);
                return recentPollsFragment;
            }
        });
        this.pages.add(new Page(R.string.tab_top) {
            public Fragment createPage() {
                topPollsFragment = WGSinglePollListFragment.newInstance(new WGPollListModelSubTab(model, PollList.Order.Top), WGPollListFragment.this);
                return topPollsFragment;
            }
        });

        setHasOptionsMenu(true);

	}


    public static WGPollListFragment newInstance(WGPollListModel model) {
		WGPollListFragment fragment = new WGPollListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_KEY_MODEL, model);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Also stores the feature item in the static field, so it affects every instance, not only the
     * one returned.
     */
    public static WGPollListFragment newInstance(WGPollListModel model, FeatureItem featureItem) {
        WGPollListFragment fragment = new WGPollListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_MODEL, model);
        fragment.setArguments(args);

        selectedFeatureItem = featureItem;
        return fragment;
    }

    /**
     * On recreation the adapter is still null here, so refreshListToSelectedFeed only logs and
     * swaps the model; onStart then builds the pages from that model.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_wgpoll_list, container, false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        mSheetLayout = (SheetLayout) rootView.findViewById(R.id.bottom_sheet);

        // The sheet gets the button so it can animate from it, and it reports the end of the
        // expansion to onFabAnimationEnd.
        mSheetLayout.setFab(fab);
        mSheetLayout.setFabAnimationEndListener(this);
        fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.post_poll));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSheetLayout.expandFab();
            }
        });

        tabs = (TabLayout) rootView.findViewById(R.id.tabs);
        pager = (CustomViewPager) rootView.findViewById(R.id.pager);


        // the feature item is only saved when one was selected
        if(savedInstanceState != null && savedInstanceState.getSerializable(FEATURE_ITEM) != null)
        refreshListToSelectedFeed((FeatureItem) savedInstanceState.getSerializable(FEATURE_ITEM));

        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();
        // A new adapter is made on each start; getItem calls the page's createPage, so each tab
        // fragment is built on demand from the model that is current at that moment.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position).createPage();
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(pages.get(position).titleResId);
            }


            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes notifyDataSetChanged in
                // refreshListToSelectedFeed drop and rebuild both tabs instead of keeping the old
                // feed's lists.
                return POSITION_NONE;
            }
        };

        // The listeners of the last start go; the tabs and the one below are added again.
        pager.clearOnPageChangeListeners();
        // The adapter is set before the tabs are tied to the pager, so the tabs are filled from
        // its page titles.
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // makes the tabs fully visible again.
                tabs.setTranslationY(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including the return from poll creation.
        WGCompositeTracker.getInstance().logPageVisit("HOME");
    }

    @Override
    public View getQuickReturnHeader() {
        return tabs;
    }

    @Override
    public View getQuickReturnFooter() {
        return fab;
    }



    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A tab: its title resource and a factory the adapter calls each time it needs that tab's
     * fragment; the anonymous subclasses in onCreate also record the built fragment in a field.
     */
    abstract class Page {

        public abstract Fragment createPage();

        // resource ID of the tab title
        public int titleResId;

        public Page(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    FragmentStatePagerAdapter adapter;


    @Override
    public void updateTitle() {
        Activity activity = getActivity();
        if(activity != null) {
            if (selectedFeatureItem != null) {
                activity.setTitle(selectedFeatureItem.getDisplayName());
            }
        }
    }

    @Override
    public void updateTitle(String title) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.setTitle(title);
        }
    }


    /**
     * Uses the current model's default feed id, which after a refresh is the selected feature's
     * feed id as a string.
     */
    @Override
    public void onFabAnimationEnd() {
        // The sheet has expanded; open poll creation for the current feed.
        Intent intent = WGCreatePollActivity.buildIntent(this.getActivity(), model.getDefaultFeedId());
        startActivityForResult(intent, ACTIVITY_FAB_CLOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code contracts the sheet, so cancelling poll creation also brings the button
        // back; other request codes are ignored.
        switch(requestCode) {
            case ACTIVITY_FAB_CLOSE:
                mSheetLayout.contractFab();
                break;

        }

    }

    /**
     * Logs the visit, stores the feature statically and swaps in a feed model; while the adapter
     * does not exist yet, only the model changes and onStart later builds the pages from it.
     */
    public void refreshListToSelectedFeed(FeatureItem feature) {
        WGCompositeTracker.getInstance().logFeedVisit(feature.getCategory(), feature.getFeedId());
        selectedFeatureItem = feature;
        // The category becomes the model type, the feed id its string form and the display name
        // the banner; for example, feed id 42 becomes "42".
        model = new WGPollListModelFeed(selectedFeatureItem.getCategory(), String.valueOf(selectedFeatureItem.getFeedId()), selectedFeatureItem.getDisplayName());
        recentPollsFragment = WGSinglePollListFragment.newInstance(new WGPollListModelSubTab(model, PollList.Order.Recent), this);
        topPollsFragment = WGSinglePollListFragment.newInstance(new WGPollListModelSubTab(model, PollList.Order.Top), this);
        if(adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds both tabs through the
            // pages, which read the new model.
            adapter.notifyDataSetChanged();
            updateTitle(selectedFeatureItem.getDisplayName());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(selectedFeatureItem != null) {
            outState.putSerializable(FEATURE_ITEM, selectedFeatureItem);
        }

        if(outState != null) {
            selectedFeatureItem = (FeatureItem)outState.getSerializable(FEATURE_ITEM);
        }


    }
}
