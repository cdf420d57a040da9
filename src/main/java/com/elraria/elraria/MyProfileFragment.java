/*
 * Shows the signed-in user's profile as one scrolling list: a header with rank, points and poll
 * and comment counts, followed by three paged poll lists, of which only the selected one shows
 * rows. onCreateView builds the header and a MergeAdapter that holds the header view and the three
 * list adapters. onViewCreated wires pull-to-refresh and sends the first profile request.
 * refreshUserInfo fills the header and the first pages of two lists, and event-bus subscribers
 * patch the lists and points between requests. Scrolling moves the rank name between the header
 * and the activity title and fades the summary counts.
 */
package com.elraria.elraria;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.Subscribe;
import com.elraria.fragments.BaseFragment;
import com.elraria.helpers.AppUtils;
import com.elraria.helpers.DynamicItemsAdapter;
import com.elraria.helpers.Utils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.helpers.dynamic.ILoadingStatusListener;
import com.elraria.models.AppModel;
import com.elraria.models.feed.PollList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends BaseFragment implements ITitleUpdater {

    /**
     * Set in onCreateView. The click handlers, updateTitle and setActivePollList all use it, so
     * none of them may run before onCreateView.
     */
    WGCompositeTracker wgCompositeTracker;

    /**
     * Views found once in onCreateView. noActivityText and makeAPoll are looked up in the
     * fragment's root layout, not in the header, so they stay outside the scrolling list.
     */
    private static class ViewHolderProfileHeader {
        private View rankNameContainer;
        private View viewRankSummary;
        private TextView textRankName;
        private TextView textComments;
        private TextView textPoints;
        private TextView textPolls;
        public TextView noActivityText;
        public Button makeAPoll;
        private View viewCommented;
        private View viewFavourites;
        private View viewMyPolls;
    }

    private ViewHolderProfileHeader headerViewHolder;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Upper-cased rank name. It is null until a profile response or a poll-response event supplies
     * karma, and updateTitle decides whether it appears in the header or in the toolbar.
     */
    private String rankName;
    private MergeAdapter mergeAdapter;
    private PollList userPollList;
    private PollList commentedPollList;
    private PollList favouritePollList;

    private DynamicItemsAdapter pollListAdapter;
    private DynamicItemsAdapter commentedPollListAdapter;
    private DynamicItemsAdapter favouritePollListAdapter;
    /**
     * The list whose rows are shown. followActiveList re-applies it whenever any list's rows
     * change, so the empty-state views stay in step with the data.
     */
    private ActivatePollList activePollList = ActivatePollList.MY_POLL;

    AppModel appModel;

    public ListView listView;

    @Override
    public void updateTitle() {
        // When updating the title:
        //    only update if the current fragment is active
        //    only show the rank name in the toolbar if the current position is 3
        try {
            FragmentActivity activity = getActivity();
            // The toolbar is only touched when the host implements ITitleUpdaterHost, allows this
            // fragment to set the title and reports position 3. The position check casts the host
            // to WGMainActivity. In every other case the rank name stays in the header.
            if (activity instanceof ITitleUpdaterHost && ((ITitleUpdaterHost) activity).canTitleBeUpdatedBy(this) &&
                    ((WGMainActivity) activity).getPosition() == 3) {
                int[] rankNameCoords = new int[2];
                headerViewHolder.textRankName.getLocationInWindow(rankNameCoords);
                int[] listViewCoords = new int[2];
                listView.getLocationInWindow(listViewCoords);
                // The rank moves to the toolbar once the header row has scrolled past the top, or
                // once the rank text's top sits above the list's top in window coordinates. For
                // example, with the list top at y=200 and the rank text at y=180, the title shows
                // the rank and the header text is cleared.
                if (listView.getFirstVisiblePosition() > 0 || rankNameCoords[1] < listViewCoords[1]) {
                    activity.setTitle(rankName);
                    headerViewHolder.textRankName.setText("");
                } else {
                    activity.setTitle("");
                    headerViewHolder.textRankName.setText(rankName);
                }
            } else {
                headerViewHolder.textRankName.setText(rankName);
            }
        } catch (NullPointerException e) {
            // A NullPointerException in the title logic is reported rather than thrown, so the
            // rank-up check below still runs.
            Crashlytics.logException(e);
        }

        // log a rank up when the stored rank differs from the current one; before the profile
        // response there is no current rank to compare or store
        if (rankName == null) return;
        // Compares the rank stored in SessionManager with the current one. An empty stored rank is
        // simply filled in. Only a real change, compared ignoring case, logs a rank up.
        try {
            String previousRank = SessionManager.getUserRank();
            if (previousRank.equals(null) || previousRank == "") {
                SessionManager.setUserRank(rankName);
            } else if (!previousRank.equalsIgnoreCase(rankName)) {
                SessionManager.setUserRank(rankName);
                wgCompositeTracker.logRankUp(rankName);
            }
        } catch (NullPointerException e) {
            // A null stored rank throws on the first check and ends up here, so the current rank
            // is stored without logging a rank up.
            SessionManager.setUserRank(rankName);
            e.printStackTrace();
        }
    }

    /**
     * Ignores its argument and changes nothing.
     */
    @Override
    public void updateTitle(String s) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_profile, container, false);
        listView = (ListView) root.findViewById(R.id.paging_list_view);

        wgCompositeTracker = WGCompositeTracker.getInstance();

        headerViewHolder = new ViewHolderProfileHeader();
        // Inflated without a parent because it becomes the first row of the MergeAdapter rather
        // than part of the layout.
        View header = inflater.inflate(R.layout.fragment_my_profile_header, null);
        headerViewHolder.rankNameContainer = header.findViewById(R.id.rankNameContainer);
        headerViewHolder.viewRankSummary = header.findViewById(R.id.rankSummary);
        headerViewHolder.textRankName = (TextView) header.findViewById(R.id.rankName);
        headerViewHolder.textPoints = (TextView) header.findViewById(R.id.points);
        headerViewHolder.textPolls = (TextView) header.findViewById(R.id.polls);
        headerViewHolder.textComments = (TextView) header.findViewById(R.id.comments);
        headerViewHolder.viewMyPolls = header.findViewById(R.id.myPolls);
        headerViewHolder.viewCommented = header.findViewById(R.id.commented);
        headerViewHolder.viewFavourites = header.findViewById(R.id.my_favourite);

        headerViewHolder.noActivityText = (TextView) root.findViewById(R.id.no_activity_text);
        headerViewHolder.makeAPoll = (Button) root.findViewById(R.id.make_a_poll);
        // The button starts poll creation with MAKE_A_POLL as the request code.
        headerViewHolder.makeAPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WGCreatePollActivity.class);
                // MAKE_A_POLL is the request code returned with the poll-creation result.
                startActivityForResult(i, Constants.MAKE_A_POLL);
            }
        });

        // Each header tab selects its list through setActivePollList and logs its own page-visit
        // name.
        headerViewHolder.viewMyPolls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivePollList(ActivatePollList.MY_POLL);
                wgCompositeTracker.logPageVisit("MY_POLLS");
            }
        });

        headerViewHolder.viewCommented.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivePollList(ActivatePollList.COMMENT);
                wgCompositeTracker.logPageVisit("MY_COMMENT");
            }
        });

        headerViewHolder.viewFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivePollList(ActivatePollList.FAVORITE);
                wgCompositeTracker.logPageVisit("MY_FAVORITE");
            }
        });


        final FragmentActivity context = getActivity();

        // refreshUserInfo replaces the first page of the user and commented lists. The favourites
        // list changes only through its own paging and the favourite events.
        userPollList = PollList.user();
        commentedPollList = PollList.commented();
        favouritePollList = PollList.favorite();

        final int type = Constants.TYPE_MY_PROFILE;

        // Row order is the header, then the user, commented and favourite adapters.
        // setActivePollList enables one adapter at a time, and the header row is always present.
        mergeAdapter = new MergeAdapter();
        mergeAdapter.addView(header);

        pollListAdapter = PollListUtils.createPagingPollListAdapter(context, userPollList, type, "Polls");
        commentedPollListAdapter = PollListUtils.createPagingPollListAdapter(context, commentedPollList, type, "Commented");
        favouritePollListAdapter = PollListUtils.createPagingPollListAdapter(context, favouritePollList, type, "Favourites");
        mergeAdapter.addAdapter(pollListAdapter);
        mergeAdapter.addAdapter(commentedPollListAdapter);
        mergeAdapter.addAdapter(favouritePollListAdapter);
        // The empty text and Make a poll follow the selected list whenever a list's rows change.
        ILoadingStatusListener followActiveList = new ILoadingStatusListener() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFinished(Exception error) {
            }

            @Override
            public void onDataChanged() {
                setActivePollList(activePollList);
            }
        };
        // The same listener goes on all three lists, so a change in a hidden list also re-checks
        // the visible one. That costs nothing extra because only activePollList is consulted.
        userPollList.registerListener(followActiveList);
        commentedPollList.registerListener(followActiveList);
        favouritePollList.registerListener(followActiveList);

        listView.setAdapter(mergeAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Recomputes the title placement on every scroll callback, including the one fired
                // when the adapter is first set.
                updateTitle();

                //update polls/comments/points opacity
                int[] rankSummaryCoords = new int[2];
                headerViewHolder.viewRankSummary.getLocationInWindow(rankSummaryCoords);
                int[] rankNameContainerCoords = new int[2];
                headerViewHolder.rankNameContainer.getLocationInWindow(rankNameContainerCoords);
                int[] listViewCoords = new int[2];
                listView.getLocationInWindow(listViewCoords);

                int ySummaries = rankSummaryCoords[1];
                int yList = listViewCoords[1];
                int yRankContainer = rankNameContainerCoords[1];
                // hSummaries is the gap between the rank container and the summary row.
                // offsetSummaries is how far the summary row sits below the top of the list.
                int hSummaries = ySummaries - yRankContainer;
                int offsetSummaries = ySummaries - yList;

                // Fades the counts as they approach the top of the list. For example, with the
                // summary at 300, the container at 200 and the list top at 200, alpha is 100/100 =
                // 1. After 60px of scrolling the summary is at 240 and the container at 140, so
                // alpha is 40/100 = 0.4.
                float alpha = offsetSummaries * 1.f / hSummaries;

                View[] summariesView = {
                        headerViewHolder.textComments,
                        headerViewHolder.textPolls,
                        headerViewHolder.textPoints
                };

                for (View v : summariesView) {
                    v.setAlpha(alpha);
                }
            }
        });

        // Adds the settings item, which onOptionsItemSelected handles.
        setHasOptionsMenu(true);

        appModel = WGApplication.getInstance().getAppModel();
        // Registers the @Subscribe methods below for AppModel events. onDestroy removes this
        // registration.
        appModel.getEventBus().register(this);

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        WGApplication.getInstance().getAppModel().getEventBus().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the settings item is handled here. Other items go to the superclass.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getContext(), WGSettingsActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads user_info.karma and uses AppUtils.rankTag as an index into AppUtils.ranks to get the
     * rank name, then calls updateTitle. Points are shown truncated, so 152.7 karma shows as
     * "152\nPoints". Any exception, such as a missing key, logs the whole response through
     * logError and leaves the rest of the header as it was.
     */
    private void fillUserProfile(ViewHolderProfileHeader viewHolder, final FragmentActivity context, JSONObject response) {

        try {
            final double karma = response.getJSONObject("user_info").getDouble("karma");
            int rankTag = AppUtils.rankTag(karma);
            AppUtils.Rank rank = AppUtils.ranks[rankTag];
            rankName = rank.name.toUpperCase();

            updateTitle();

            viewHolder.textPoints.setText((int) karma + "\nPoints");

            // Tapping the rank name or the summary row opens WGUserRank and passes the karma as an
            // extra.
            View.OnClickListener openWGRank = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WGUserRank.class);
                    i.putExtra("karma", karma);
                    context.startActivity(i);
                }
            };
            viewHolder.textRankName.setOnClickListener(openWGRank);
            viewHolder.viewRankSummary.setOnClickListener(openWGRank);

            // The counts use plural resources, so a count of 1 picks the singular form.
            final int pollCount = response.getInt("user_polls_count");
            final int commentCount = response.getInt("user_comment_polls_count");
            viewHolder.textPolls.setText(pollCount + "\n" + getResources().getQuantityString(R.plurals.polls, pollCount));
            viewHolder.textComments.setText(commentCount + "\n" + getResources().getQuantityString(R.plurals.comments, commentCount));

        } catch (Exception e) {
            e.printStackTrace();
            WGCompositeTracker.getInstance().logError("Profile Page Placeholder Issue", response.toString());
        }

    }
    /**
     * Records the selection, shows the empty text and the Make-a-poll button when the chosen
     * adapter has no rows, and hides them otherwise. It then marks the matching tab as activated
     * and enables only that adapter. Every call logs feed visits for MY_POLLS and
     * MY_COMMENTED_POLLS, whichever list is chosen, including calls caused by data changes.
     */
    private void setActivePollList(ActivatePollList selected) {
        activePollList = selected;
        boolean myPolls = false, commentes = false, favorites = false;
        wgCompositeTracker.logFeedVisit(Constants.MY_POLLS, 0);
        wgCompositeTracker.logFeedVisit(Constants.MY_COMMENTED_POLLS, 0);
        switch (selected) {
            case MY_POLL:
                myPolls = true;

                if(pollListAdapter.getCount() == 0 || pollListAdapter.isEmpty()){
                    headerViewHolder.noActivityText.setVisibility(View.VISIBLE);
                    headerViewHolder.makeAPoll.setVisibility(View.VISIBLE);
                    headerViewHolder.noActivityText.setText(this.getText(ActivatePollList.MY_POLL));
                }else{
                    headerViewHolder.noActivityText.setVisibility(View.GONE);
                    headerViewHolder.makeAPoll.setVisibility(View.GONE);
                }
                break;
            case COMMENT:
                commentes = true;
                if(commentedPollListAdapter.getCount() == 0){

                    headerViewHolder.noActivityText.setVisibility(View.VISIBLE);
                    headerViewHolder.makeAPoll.setVisibility(View.VISIBLE);
                    headerViewHolder.noActivityText.setText(this.getText(ActivatePollList.COMMENT));
                }else{
                    headerViewHolder.noActivityText.setVisibility(View.GONE);
                    headerViewHolder.makeAPoll.setVisibility(View.GONE);
                }
                break;
            case FAVORITE:

                if(favouritePollListAdapter.getCount() == 0) {

                    headerViewHolder.noActivityText.setVisibility(View.VISIBLE);
                    headerViewHolder.makeAPoll.setVisibility(View.VISIBLE);
                    headerViewHolder.noActivityText.setText(this.getText(ActivatePollList.FAVORITE));
                }else{
                    headerViewHolder.noActivityText.setVisibility(View.GONE);
                    headerViewHolder.makeAPoll.setVisibility(View.GONE);
                }
                favorites = true;
                break;
        }

        // The tabs' activated state drives their selected look. Exactly one of the three flags is
        // true after the switch.
        headerViewHolder.viewCommented.setActivated(commentes);
        headerViewHolder.viewMyPolls.setActivated(myPolls);
        headerViewHolder.viewFavourites.setActivated(favorites);

        // Disabled adapters contribute no rows, so only the chosen list appears below the header.
        mergeAdapter.setActive(commentedPollListAdapter, commentes);
        mergeAdapter.setActive(pollListAdapter, myPolls);
        mergeAdapter.setActive(favouritePollListAdapter, favorites);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);


        FragmentActivity context = getActivity();
        // The refresh spinner travels from 48dp to 96dp, converted to pixels for this activity.
        swipeContainer.setProgressViewOffset(false, Utils.dpToPx(48, context), Utils.dpToPx(96, context));

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the whole profile, and the response handlers stop the spinner.
                refreshUserInfo();
            }
        });

        // The profile request is sent first. The MY_POLL empty-state check below runs on the list
        // as it stands, and again each time the list's rows change.
        refreshUserInfo();
        setActivePollList(ActivatePollList.MY_POLL);
    }

    /**
     * Sends the profile request through WGApplication.trackRequest. The response and error
     * handlers call back into this fragment's views.
     */
    void refreshUserInfo() {
        // A GET with an empty JSON body.
        JsonObjectRequest getRequest = new WGJsonObjectRequest(getActivity(), Request.Method.GET, "users/profile/", new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is stopped before parsing so it ends even when parsing
                        // fails.
                        swipeContainer.setRefreshing(false);
                        try {
                            JSONObject userInfo = response.getJSONObject("user_info");
                            // The order matters. The user object is stored first, then the header
                            // is filled, then the first pages of the user and commented lists are
                            // replaced with polls saved through appModel.
                            WGApplication.getInstance().getAppModel().setUserObject(userInfo);
                            fillUserProfile(headerViewHolder, getActivity(), response);
                            JSONArray userPolls = response.getJSONArray("user_polls");
                            JSONArray userComments = response.getJSONArray("user_comment_polls");

                            userPollList.updateWithFirstPage(appModel.savePollArray(userPolls));
                            commentedPollList.updateWithFirstPage(appModel.savePollArray(userComments));

                            boolean verifiedUniversity = userInfo.getBoolean("verified_university");
                            // The short university name is read before verified_university is
                            // checked. A missing university object therefore throws here and skips
                            // the SessionManager update, but the lists have already been refreshed
                            // by then.
                            String universityShort = userInfo.getJSONObject("university").getString("name_short");

                            if (verifiedUniversity) {
                                SessionManager.setUniversityName(universityShort);
                                SessionManager.setUniversity(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
                // On failure the error is only printed, and the header and lists keep their
                // previous contents.
                System.out.println(error.toString());
            }
        });

        WGApplication.getInstance().trackRequest(getRequest);
    }

    /**
     * Updates only the rank and points from a poll response's top-level karma. The poll and
     * comment counts are left unchanged. If karma is missing, the exception is thrown before
     * rankName is assigned, so nothing changes.
     */
    public void refreshUserInfoInBackground(JSONObject pollResponse) {
        try {
            final double karma = pollResponse.getDouble("karma");
            int rankTag = AppUtils.rankTag(karma);
            AppUtils.Rank rank = AppUtils.ranks[rankTag];
            rankName = rank.name.toUpperCase();

            updateTitle();

            headerViewHolder.textPoints.setText((int) karma + "\nPoints");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void updateUserOnCreatePoll(AppModel.PollAddedEvent event){
        // A newly created poll triggers a full profile request so that the counts and first pages
        // are reloaded.
        refreshUserInfo();
    }

    @Subscribe
    public void updateProfileOnPollResponse(AppModel.pollResponse event){
        refreshUserInfoInBackground(event.pollResponse);
    }

    /**
     * This and the next five subscribers each patch one list by poll id and notify only that
     * list's adapter. The change appears without a new profile request.
     */
    @Subscribe
    public void updatePollListWithPollRemoved(AppModel.PollDeletedEvent pollDeleted) {
        userPollList.deletePoll(pollDeleted.pollId);
        pollListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updatePollListWithPollAdded(AppModel.NewPollAddedEvent pollAdded) {
        userPollList.addPoll(pollAdded.pollId);
        pollListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updatePollListWithFavoriteAdded(AppModel.FavoriteAddedEvent favoriteAdded) {
        favouritePollList.addPoll(favoriteAdded.pollId);
        favouritePollListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updatePollListWithFavoriteRemoved(AppModel.FavoriteRemovedEvent favoriteRemoved) {
        favouritePollList.deletePoll(favoriteRemoved.pollId);
        favouritePollListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updatePollListWithCommentAdded(AppModel.CommentPostedEvent commentPosted) {
        commentedPollList.addPoll(commentPosted.pollId);
        commentedPollListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updatePollListWithCommentRemoved(AppModel.CommentRemovedEvent commentRemoved) {
        commentedPollList.deletePoll(commentRemoved.pollId);
        commentedPollListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A PROFILE page visit is logged on every resume, not only on the first display.
        WGCompositeTracker.getInstance().logPageVisit("PROFILE");
    }
}
