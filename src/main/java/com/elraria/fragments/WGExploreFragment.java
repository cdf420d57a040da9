/*
 * Builds the explore screen from two server responses. Requests to peek/ and feeds/ are sent when
 * the view is created, and each success handler stores its array in a field and calls
 * populateExploreListView, which draws nothing until both have arrived. The feeds response is
 * split into home and explore feature items and saved to the shared AppModel, while the peek
 * response becomes a list of featured areas. The screen is one MergeAdapter that stacks a
 * three-column grid of explore feature items, a My School section for users without a school, a
 * Featured Areas header, the areas and a bottom spacer. Taps open poll lists or the school
 * connection screen, and an event bus event rebuilds the list with new feature items.
 */
package com.elraria.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.commonsware.cwac.merge.MergeAdapter;
import com.google.common.eventbus.Subscribe;
import com.elraria.adapters.FeaturedItemAdapter;
import com.elraria.adapters.WGExploreAdapter;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.Utils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.models.AppModel;
import com.elraria.models.FeatureItem;
import com.elraria.services.WGService;
import com.elraria.utils.ListGridAdapter;
import com.elraria.elraria.Constants;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGConnectSchoolActivity;
import com.elraria.elraria.WGPollListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WGExploreFragment extends Fragment {
	FeaturedItemAdapter explorePageFeaturedItemAdapter;
	List<FeatureItem> explorePageFeatureItems;
	private ListView listView;
	private static final String TAG = "explore";
	private MergeAdapter mergeAdapter;
	/**
	 * Null until createMyUniversityView has run, which happens only when the My School row is
	 * added; updateMyUniversityView checks for that null.
	 */
	private TextView myUniversityText;
	private WGExploreAdapter universitiesAdapter;
	private View loading;
	/**
	 * Raw responses of peek/ and feeds/, each null until its request succeeds;
	 * populateExploreListView needs both before it builds anything.
	 */
	private JSONArray peekResponse;
	private JSONArray featuredResponse;
	AppModel appModel;
	ListGridAdapter listGridAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appModel = WGApplication.getInstance().getAppModel();
		// Registers this fragment so updateFeatureItemsOnExplorePage receives
		// AppModel.UpdateExplorePageFeatureItems events, until the unregister in onDestroy.
		appModel.getEventBus().register(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate so the bus stops delivering events to this fragment
		// once it is destroyed.
		appModel.getEventBus().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_wgexplore, container, false);
		listView = (ListView) layout.findViewById(R.id.lv1);
		loading = layout.findViewById(R.id.loading);

		// The two requests are independent and may answer in either order, so each handler only
		// stores its result and leaves the build to populateExploreListView.
		final JsonArrayRequest peekRequest = new RestClientArray("peek/", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				peekResponse = response;
				populateExploreListView();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                // On failure the field stays null, so populateExploreListView never gets past its
                // check and the loading view is never hidden.
                Log.e(TAG, "", error);
			}
		});

		final JsonArrayRequest featuredRequest = new RestClientArray("feeds/", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				featuredResponse = response;
				List<FeatureItem> featureItems = WGService.parseFeaturedItems(featuredResponse);
				appModel.saveFeatureItems(featureItems);
				List<FeatureItem> homePageFeatureItem = new ArrayList<FeatureItem>();
				explorePageFeatureItems = new ArrayList<FeatureItem>();
				// Any placement other than HOME goes to the explore list; for example, items
				// placed HOME, other, HOME give two home items and one explore item.
				for (int i=0; i<featureItems.size(); i++) {
					FeatureItem.FeedPlaceholder feedPlaceholder = featureItems.get(i).getFeedDisplayLocation();
					if (feedPlaceholder == FeatureItem.FeedPlaceholder.HOME) {
						homePageFeatureItem.add(featureItems.get(i));
					} else {
						explorePageFeatureItems.add(featureItems.get(i));
					}
				}
				appModel.saveExplorePageFeatureItems(explorePageFeatureItems);
				appModel.saveHomePageFeatureItems(homePageFeatureItem);
				populateExploreListView();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "", error);
			}
		});

		WGApplication.getInstance().trackRequest(peekRequest);
		WGApplication.getInstance().trackRequest(featuredRequest);
        return layout;
    }
	
	private void populateExploreListView() {
		// This is the join point: it returns quietly until both responses are stored, and for
		// answers that come after the fragment left its activity.
		if (peekResponse == null || featuredResponse == null || getActivity() == null) {
			return;
		}
		
		loading.setVisibility(View.GONE);
		// A new MergeAdapter on each call, so a rebuild replaces the whole list instead of
		// appending to the old one.
		mergeAdapter = new MergeAdapter();
		
		// After an update event this saves the items that came with the event, since the handler
		// has already replaced the field.
		WGApplication.getInstance().getAppModel().saveExplorePageFeatureItems(explorePageFeatureItems);
		
		FragmentActivity activity = getActivity();
		
		explorePageFeaturedItemAdapter = new FeaturedItemAdapter(activity, explorePageFeatureItems, R.layout.item_feature_item);
		
		listGridAdapter = new ListGridAdapter(activity, explorePageFeaturedItemAdapter
				, 3, getResources().getDimensionPixelSize(R.dimen.feature_item_space));

		// The listener's position is used as an index into explorePageFeaturedItemAdapter, so it
		// must count feature items, not list rows.
		listGridAdapter.setOnItemClickListener(new ListGridAdapter.OnInternalItemClickListener() {

			@Override
			public void onInternalItemClick(int position) {
				FeatureItem featureItem = explorePageFeaturedItemAdapter.getItem(position);
				// A user without a school who taps an item whose name contains Campus goes to
				// WGConnectSchoolActivity; every other tap opens that feed's polls, and the tap is
				// logged in both cases.
				if (! SessionManager.getUniversity() && featureItem.getDisplayName().contains("Campus")) {
					if (featureItem.getDisplayName().contains("Campus")) {
						Intent i = new Intent(getActivity(), WGConnectSchoolActivity.class);
						startActivity(i);
					}
				} else {
					viewFeaturedPolls(featureItem);
				}
				WGCompositeTracker.getInstance().logSelectFeedFromFullList(explorePageFeaturedItemAdapter.getItem(position).getFeedId(),
						explorePageFeaturedItemAdapter.getItem(position).getCategory());
			}
		});

		// The order of the addAdapter and addView calls is the order on screen: grid, optional My
		// School header and row, Featured Areas header, areas, spacer.
		mergeAdapter.addAdapter(listGridAdapter);
		boolean university =  SessionManager.getUniversity();
		if (!university) {
			mergeAdapter.addView(createSectionHeaderView("My School"));
			mergeAdapter.addView(createMyUniversityView());
		}
		mergeAdapter.addView(createSectionHeaderView("Featured Areas"));
		universitiesAdapter = new WGExploreAdapter(activity);

		// Each peek entry needs name, name_short and id; an entry missing one throws before
		// addItem, so it is logged and skipped while the rest still load, and an empty array
		// leaves the header with no areas.
		for (int i = 0; i < peekResponse.length(); i++){
			try {
				universitiesAdapter.addItem(peekResponse.getJSONObject(i).getString("name"),
						peekResponse.getJSONObject(i).getString("name_short"),
						peekResponse.getJSONObject(i).getInt("id"));
			} catch (JSONException e) {
                Log.e(TAG, "", e);
			}
		}
		mergeAdapter.addAdapter(universitiesAdapter);


        // A blank row 1 dp wide and 30 dp tall placed after the areas.
        View space = new View(activity);
        space.setLayoutParams(new AbsListView.LayoutParams(Utils.dpToPx(1, activity), Utils.dpToPx(30, activity)));
		mergeAdapter.addView(space);
		// Fills in the My School row just added; when that row was not added the field is still
		// null and the call does nothing.
		updateMyUniversityView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows from universitiesAdapter give a WGExploreAdapter.Item; any other row
				// is ignored by this listener.
				Object objectItem = listView.getItemAtPosition(position);
				if (objectItem instanceof WGExploreAdapter.Item) {
					WGExploreAdapter.Item item = (WGExploreAdapter.Item)mergeAdapter.getItem(position);
					viewPollsOfUniversity(item);
				}
			}
		});

		listView.setAdapter(mergeAdapter);
	}

	/**
	 * Inflated without a parent; its text view is kept in myUniversityText so
	 * updateMyUniversityView can fill it later.
	 */
	private View createMyUniversityView() {
		View view = LayoutInflater.from(getActivity()
				).inflate(R.layout.simple_list_item, null);
		myUniversityText = (TextView) view.findViewById(R.id.text1);
		return view;
	}

	/**
	 * Runs after each build and on every resume, so the row follows the session's school. The
	 * click action is fixed from the school state read at that moment: with a school it opens that
	 * school's polls, without one it opens the connection screen.
	 */
	private void updateMyUniversityView() {
		if (myUniversityText != null) {
			final boolean university = SessionManager.getUniversity();
			if(university){
				myUniversityText.setText(SessionManager.getUniversityName());
			}else{
				myUniversityText.setText("Add School");
			}

			myUniversityText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (university) {
						viewUniversityPolls();
					} else {
						addSchool();
					}
				}
			});
		}
	}

	private void addSchool() {
		Intent i = new Intent(getActivity(), WGConnectSchoolActivity.class);
		startActivity(i);
	}

	private void viewPollsOfUniversity(WGExploreAdapter.Item item){
		// The list is titled with the area's short name and is given the featured-area type and
		// the id as a string, so id 12 becomes "12".
		Intent intent = WGPollListActivity.buildIntent(getActivity(), item.getNameShort(), new WGPollListModelPeek(Constants.TYPE_FEATURED_AREA, Integer.toString(item.getId()), item.getNameShort()));
		startActivity(intent);
	}

	private void viewFeaturedPolls(FeatureItem item){
		WGCompositeTracker.getInstance().logFeedVisit(item.getCategory(), item.getFeedId());
		Intent i = WGPollListActivity.buildIntent(getActivity(), item.getDisplayName(), new WGPollListModelFeed(item.getCategory(), String.valueOf(item.getFeedId()), item.getDisplayName()));
		startActivity(i);
	}

    private void viewUniversityPolls() {
        String universityName = SessionManager.getUniversityName();

        // This value is kept when no stored feature item is a campus feed; when several are, the
        // last one in the list wins.
        int universityId = 5;
        // The campus feed of feeds/ lists the polls of the user's own campus.
        for (FeatureItem item : appModel.getAllFeatureItems()) {
            if (item.isCampusFeed()) universityId = item.getFeedId();
        }
        Intent i = WGPollListActivity.buildIntent(getActivity(), universityName, new WGPollListModelFeed(Constants.TYPE_UNIVERSITY, String.valueOf(universityId), universityName));
        startActivity(i);
    }

	private View createSectionHeaderView(String text) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.seperator_list_item, null);
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setText(text);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Together with the refresh below, a school connected in WGConnectSchoolActivity can show
		// in the My School row on return.
		WGCompositeTracker.getInstance().logPageVisit("EXPLORE");
		updateMyUniversityView();
	}

	/**
	 * Uses adapter fields that populateExploreListView sets, so it expects that method to have
	 * run. It rebuilds the grid over the updated items with the same click rules as the first
	 * build, and the list with it in the old grid's place.
	 */
	@Subscribe
	public void updateFeatureItemsOnExplorePage(AppModel.UpdateExplorePageFeatureItems updatedFeatureItems){
		explorePageFeaturedItemAdapter.notifyDataSetChanged();
		listGridAdapter.notifyDataSetChanged();
		mergeAdapter.notifyDataSetChanged();
		// If either response has not arrived yet, the populateExploreListView call below returns
		// early and only these fields change.
		explorePageFeatureItems = updatedFeatureItems.updatedFeatureItems;

		FragmentActivity activity = getActivity();

		explorePageFeaturedItemAdapter = new FeaturedItemAdapter(activity, explorePageFeatureItems, R.layout.item_feature_item);

		listGridAdapter = new ListGridAdapter(activity, explorePageFeaturedItemAdapter
				, 3, getResources().getDimensionPixelSize(R.dimen.feature_item_space));

		listGridAdapter.setOnItemClickListener(new ListGridAdapter.OnInternalItemClickListener() {

			@Override
			public void onInternalItemClick(int position) {
				FeatureItem featureItem = explorePageFeaturedItemAdapter.getItem(position);
				if (! SessionManager.getUniversity() && featureItem.getDisplayName().contains("Campus")) {
					if (featureItem.getDisplayName().contains("Campus")) {
						Intent i = new Intent(getActivity(), WGConnectSchoolActivity.class);
						startActivity(i);
					}
				} else {
					viewFeaturedPolls(featureItem);
				}
				WGCompositeTracker.getInstance().logSelectFeedFromFullList(explorePageFeaturedItemAdapter.getItem(position).getFeedId(),
						explorePageFeaturedItemAdapter.getItem(position).getCategory());
			}
		});

		// addAdapter only appends, so the list is built again, its grid over the updated items first.
		populateExploreListView();
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}
}
