/*
 * Shows a scrolling list of polls for one feed, described by a WGSinglePollListModel stored in the
 * fragment arguments, with optional header rows above it: a horizontal strip of feature items and
 * an announcement banner. onCreate reads the model and registers with the app event bus, and
 * onDestroy unregisters it. onCreateView builds the navigation strip if the arguments ask for it,
 * creates the PollList and hands it to connectGUIAndModel, which wraps a WGPollAdapter in a
 * DynamicItemsAdapter that pulls more polls as the list scrolls. Event-bus handlers refresh,
 * redraw or prune the list and rebuild the banner or strip. Tapping a feature item asks the parent
 * WGPollListFragment to switch feed, first opening WGConnectSchoolActivity for a campus feed when
 * there is no university session.
 */
package com.elraria.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.google.common.eventbus.Subscribe;
import com.elraria.adapters.FeedsViewRecyclerAdapter;
import com.elraria.adapters.WGPollAdapter;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.helpers.DynamicItemsAdapter;
import com.elraria.helpers.LocationTracker;
import com.elraria.helpers.Utils;
import com.elraria.models.AppModel;
import com.elraria.models.FeatureItem;
import com.elraria.models.feed.PollList;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGConnectSchoolActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that represents a poll list associated with a {@link WGSinglePollListModel}
 */
public class WGSinglePollListFragment extends Fragment implements FeedsViewRecyclerAdapter.ItemClickListener{

    /**
     * Request code for the school-connect activity; onActivityResult matches on it.
     */
    private static final int ADD_SCHOOL = 100;
    /**
     * Compared with the resultCode handed to onActivityResult, so the connect activity must return
     * this value for the feed switch to happen.
     */
    private static final int RESULT_OK = 200;
    public static final String ARG_MODEL = "model";
    private PollList pollList;
    private WGSinglePollListModel model;
    private ListView listView;
    private WGPollAdapter pollAdapter;
    AppModel appModel;
    boolean showFeedNavigationBar;
    RecyclerView feedsContainer;
    FeedsViewRecyclerAdapter feedsAdapter;
    View feedsLayout;
    /**
     * Static, so it is shared by every instance: each newInstance call replaces it. Only
     * newInstance reads it; onClick and onActivityResult use the fragment's own parent.
     */
    static Fragment parent;
    MenuItem subscribe;
    MenuItem unsubscribe;
    Location location;
    ViewGroup announcementHeader;
    RelativeLayout announcementContainer;
    ImageButton announcementClose;
    /**
     * Always disables the navigation strip; onCreateView reads "navigation-bar" with a default of
     * true only when the key is absent.
     */
    public static Bundle buildArgument(WGSinglePollListModel model) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODEL, model);
        args.putBoolean("navigation-bar", false);


        return args;
    }

    public static Bundle buildArgument(WGSinglePollListModel model, boolean enableRecyclerView) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODEL, model);
        args.putBoolean("navigation-bar", enableRecyclerView);


        return args;
    }

    /**
     * Shows the strip only when the host activity's toString contains "WGMainActivity". If
     * parentFragment or its activity is null, the NullPointerException is caught and the strip is
     * enabled.
     */
    public static WGSinglePollListFragment newInstance(WGSinglePollListModel model, Fragment parentFragment) {
        WGSinglePollListFragment fragment = new WGSinglePollListFragment();
        parent = parentFragment;
        try {
            if (parent.getActivity().toString().contains("WGMainActivity")) {
                fragment.setArguments(buildArgument(model,true));
            } else {
                fragment.setArguments(buildArgument(model, false));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            fragment.setArguments(buildArgument(model, true));
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through newInstance or buildArgument, or this cast has no
        // model to read.
        this.model = (WGSinglePollListModel) getArguments().getSerializable(ARG_MODEL);
        appModel = WGApplication.getInstance().getAppModel();
        // Registration is what routes the @Subscribe methods below; it must stay paired with the
        // unregister in onDestroy.
        appModel.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onPollAdded(AppModel.PollAddedEvent event) {
        // Refreshes only for this feed; TextUtils.equals compares by content and treats two nulls
        // as equal.
        if (TextUtils.equals(this.model.getDefaultFeedId(), event.pollId)) {
            this.pollList.refresh();
        }
    }

    @Subscribe
    public void onPollUpdated(AppModel.PollUpdatedEvent event) {
        // Redraws 500 ms later on the list's own handler and rechecks isDetached when the runnable
        // runs, not when it is posted.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    WGSinglePollListFragment.this.pollAdapter.notifyDataSetChanged();
                }
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appModel.getEventBus().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.page_poll_list, null, false);
        model = (WGSinglePollListModel) getArguments().getSerializable(ARG_MODEL);

        showFeedNavigationBar = getArguments().getBoolean("navigation-bar",true);
        listView = (ListView) layout.findViewById(R.id.paging_list_view);
        // Default top padding of 80 px; it is overwritten below, to 180 px without the strip or to
        // the tab height when quick-return views exist.
        listView.setPadding(0,80,5,5);

        if(showFeedNavigationBar){

            // Must run before addHeaderView because it creates feedsLayout, and after listView is
            // found because it may set the list's scroll listener and padding.
            addFeedNavigationBar(inflater,layout);
            listView.addHeaderView(feedsLayout);
        }else{
            listView.setPadding(0,180,5,5);
        }

        // The strip header is added first, so it sits above any announcement header that
        // connectGUIAndModel adds.
        this.pollList = model.createPollList();

        if (this.pollList == null) {
            this.pollList = model.createPollList();
        }
        connectGUIAndModel(this.model.getType(),this.pollList,this.model.getDefaultBanner());
        setHasOptionsMenu(true);
        return layout;
    }

    private void connectGUIAndModel(int type, final PollList pollList,String defaultBanner) {
        try {
            pollAdapter = new WGPollAdapter(getActivity(), type, defaultBanner, pollList.getLoadedItems(),this,null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The listener ties paging to the PollList: hasMore decides whether more rows are
        // requested, and loadMore triggers the next fetch.
        DynamicItemsAdapter dynamicItemsAdapter = new DynamicItemsAdapter(getActivity(), pollAdapter, new DynamicItemsAdapter.IListener() {
            @Override
            public boolean onQueryHasMore() {
                return pollList.hasMore();
            }
            @Override
            public void loadMore() {
                // The location callbacks do nothing, and pollList.loadMore is called straight away
                // without waiting for a fix.
                LocationTracker gpsTracker = LocationTracker.getInstance(getActivity());
                gpsTracker.getLocation(new WGCallbackHolder.LocationAccessListener() {
                    @Override
                    public void onSuccess(Location mLocation) {
                    }

                    @Override
                    public void onFailure() {

                    }
                });
                pollList.loadMore();
            }
        });

        LayoutInflater inflater = getLayoutInflater(null);
        // The header is inflated once and kept in a field so addAnnouncementToFeed and the close
        // button can reuse it.
        announcementHeader = (ViewGroup)inflater.inflate(R.layout.announcement_header, listView, false);
        TextView announcementText = (TextView)announcementHeader.findViewById(R.id.announcement_text);
        ImageView announcementImage = (ImageView)announcementHeader.findViewById(R.id.announcement_image);
        AppModel announcementStored = WGApplication.getInstance().getAppModel();
        JSONObject announcementObject = announcementStored.getAnnouncementArray(model.getDefaultFeedId());
        announcementClose = (ImageButton)announcementHeader.findViewById(R.id.announcement_close);
        announcementContainer = (RelativeLayout) announcementHeader.findViewById(R.id.announcement_container);
        // Closing deletes this feed's stored announcement and hides the container without removing
        // the header row.
        announcementClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WGApplication.getInstance().getAppModel().deleteAnnouncementObject(model.getDefaultFeedId());
                announcementContainer.setVisibility(View.GONE);
            }
        });
        if (announcementObject != null) {
            // A feed id in the deleted set means the user closed its banner, so no header is
            // added.
            if(announcementStored.getDeletedAnnouncementSet().contains(model.getDefaultFeedId())){
            }else {
                try {
                    announcementText.setText(announcementObject.getString("message"));
                    String url = announcementObject.getString("image_url");
                    // Strips escaping backslashes from the stored value, so "\/" becomes "/"
                    // before the URL is opened.
                    url = url.replace("\\", "");
                    new DownloadImageTask(announcementImage).execute(url);
                    // Passing false makes the banner row unselectable; it is added before
                    // setAdapter below.
                    listView.addHeaderView(announcementHeader, null, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        listView.setAdapter(dynamicItemsAdapter);
        List<FeatureItem> homePageFeatureItems = appModel.getHomePageFeatureItems();

        // The strip is filled only when it was built and the app model has at least one item.
        if(homePageFeatureItems.size()!= 0 && showFeedNavigationBar){
            addFeatureItems(homePageFeatureItems);
        }
    }

    private void addFeedNavigationBar(final LayoutInflater inflater, final View layout) {
        feedsLayout = inflater.inflate(R.layout.feeds_view_top_navigation,null,false);
        feedsContainer = (RecyclerView)feedsLayout.findViewById(R.id.feeds_container);
        // Horizontal layout so feature items scroll sideways in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        feedsContainer.setLayoutManager(layoutManager);
        feedsContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Quick-return scrolling is set up only when Utils finds a parent implementing ICordinator
        // that supplies a header or footer.
        ICordinator cordinator = Utils.getFragmentParentAs(this, ICordinator.class);
        if (cordinator != null) {
            View footer = cordinator.getQuickReturnFooter();
            View header = cordinator.getQuickReturnHeader();
            if (footer != null || header != null) {
                Context context = getContext();
                Resources resources = context.getResources();
                int minHeader = resources.getDimensionPixelSize(R.dimen.poll_list_tab_height);
                // Scrolling down slides the header up by the tab height and the footer down by the
                // fab offset, and both snap fully in or out.
                QuickReturnListViewOnScrollListener listener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.BOTH)
                        .header(header)
                        .minHeaderTranslation(-minHeader)
                        .footer(footer)
                        .minFooterTranslation(resources.getDimensionPixelSize(R.dimen.poll_list_fab_offset))
                        .isSnappable(true)
                        .build();

                listView.setOnScrollListener(listener);
                // Top padding equals the tab height and clipToPadding is off, so the first row
                // starts below the header but rows scroll under it.
                listView.setPadding(0,minHeader,0,0);
                listView.setClipToPadding(false);
            }
        }


    }

    /**
     * Fills the header that connectGUIAndModel made, whose close button is wired, and shows it
     * once, unless the user dismissed this feed's announcement.
     */
    @Subscribe
    public void addAnnouncementToFeed(AppModel.AnnoncementUpdateEvent event){
        // announcementHeader is set by connectGUIAndModel, which must have run first.
        TextView announcementText = (TextView) announcementHeader.findViewById(R.id.announcement_text);
        ImageView announcementImage = (ImageView) announcementHeader.findViewById(R.id.announcement_image);

        AppModel announcementStored = WGApplication.getInstance().getAppModel();
        JSONObject announcementObject = announcementStored.getAnnouncementArray(model.getDefaultFeedId());

        if (announcementObject != null && !announcementStored.getDeletedAnnouncementSet().contains(model.getDefaultFeedId())) {
            try {
                announcementText.setText(announcementObject.getString("message"));
                String url = announcementObject.getString("image_url");
                url = url.replace("\\", "");
                new DownloadImageTask(announcementImage)
                        .execute(url);
                // Removing before adding keeps one copy of the header when the update event
                // arrives more than once.
                listView.removeHeaderView(announcementHeader);
                listView.addHeaderView(announcementHeader, null, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void removePollFromList(int position){
        // position indexes the adapter's own items.
        pollAdapter.removeItem(position);
        pollAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updatePollListAfterDeleteAction(AppModel.PollDeletedEvent pollDeleted){
        // Drops the poll from the model by id, then redraws from the adapter.
        pollList.deletePoll(pollDeleted.pollId);
        pollAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void loadFeatureItems(List<FeatureItem> featureItems){
        expand(feedsContainer);
        feedsAdapter = new FeedsViewRecyclerAdapter(getContext(),this,featureItems);
        feedsContainer.setAdapter(feedsAdapter);

    }

    private void addFeatureItems(List<FeatureItem> featureItems) {
        expand(feedsContainer);
        feedsAdapter = new FeedsViewRecyclerAdapter(getContext(),this,featureItems);
        feedsContainer.setAdapter(feedsAdapter);
    }

    @Subscribe
    private void updateFeatureItemsOnHomePage(AppModel.UpdateHomePageFeatureItems updatedFeatureItems){
        // Builds a fresh adapter from the event's items and swaps it in rather than updating the
        // old one.
        feedsAdapter = new FeedsViewRecyclerAdapter(getContext(),this,updatedFeatureItems.updatedFeatureItems);
        feedsAdapter.notifyDataSetChanged();
        feedsContainer.setAdapter(feedsAdapter);
        feedsContainer.invalidate();

    }

    @Override
    public void onClick(View view, int position, FeatureItem featureItem, boolean isLongClick) {


        // A campus feed needs a connected university; without one the user is sent to connect a
        // school, and the switch happens in onActivityResult.
        if(featureItem.isCampusFeed()){
         if(SessionManager.getUniversity()) {
             ((WGPollListFragment) getParentFragment()).refreshListToSelectedFeed(featureItem);
         }else{
             addSchool(featureItem);
         }
        }else {
            ((WGPollListFragment) getParentFragment()).refreshListToSelectedFeed(featureItem);
        }
    }



    private void addSchool(FeatureItem featureItemSchool) {
        Intent intent = new Intent(this.getActivity(), WGConnectSchoolActivity.class);
        // The tapped item travels under "school" and is expected back under the same key in the
        // result.
        intent.putExtra("school",featureItemSchool);
        startActivityForResult(intent,ADD_SCHOOL);
    }

    public static void expand(final View v) {
        // Measures with no constraints to get the full content height the animation timing is
        // based on.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setVisibility(View.VISIBLE);
        // Each frame only requests a layout; the height is already WRAP_CONTENT, so the view shows
        // at full size once visible.
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Starts 10000 ms after startAnimation is called.
        a.setStartOffset(10000);
        // Duration is ten times the height in dp, in milliseconds: 240 px at density 2 is 120 dp,
        // giving 1200 ms.
        a.setDuration((int) (targetHeight * 10 / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of being given zero height.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Height shrinks linearly, e.g. from 300 px it is 150 px halfway through.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight  / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == ADD_SCHOOL) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Reads back the feature item the connect activity returned and switches the
                // parent to that feed.
                FeatureItem featureItemSchool = (FeatureItem)data.getSerializableExtra("school");
                ((WGPollListFragment) getParentFragment()).refreshListToSelectedFeed(featureItemSchool);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }
    /**
     * Implemented by a parent fragment that supplies the views to slide away on scroll; either may
     * be null.
     */
    public interface ICordinator {
        View getQuickReturnHeader();

        View getQuickReturnFooter();
    }
    /**
     * Fetches a banner image off the UI thread and sets it on the given ImageView when done.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result clears the image.
            bmImage.setImageBitmap(result);
        }
    }



}
