/*
 * Runs the onboarding step in which a new user must subscribe to feeds before reaching the main
 * screen. If the skip-onboarding flag is set, it completes the login session and forwards at once.
 * Otherwise it fetches the best polls and builds a pair of rows for each one in a single
 * MergeAdapter: a feed header with a subscribe toggle, then the poll itself. It then overlays a
 * tutorial fragment. Each toggle sends a PATCH, and the shared subscriptions counter drives the
 * progress bar; once the bar reaches 100, the continue button or postPollOrGetStarted completes
 * login and opens WGMainActivity. The activity listens on the app event bus for poll updates from
 * onCreate until onDestroy.
 */
package com.elraria.elraria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.commonsware.cwac.merge.MergeAdapter;
import com.github.fabtransitionactivity.SheetLayout;
import com.google.common.eventbus.Subscribe;
import com.elraria.adapters.WGPollAdapter;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.fragments.SplashScreenFragment;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.AppModel;
import com.elraria.views.WGWinstonTutorialFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callback methods implemented here, listener and onFabAnimationEnd have empty bodies.
 */
public class WGOnboardingTutorialActivity extends AppCompatActivity implements WGPollAdapter.PollResponseCallback, SheetLayout.OnFabAnimationEndListener, WGCallbackHolder.splashScreenCallback, WGWinstonTutorialFragment.WinstonTutorialFragmentCallback, WGCallbackHolder.WGOnboardingCallbacks {

    WGWinstonTutorialFragment winstonFragment;
    LinearLayout pollsLayout, continueToPostPoll;
    ProgressDialog progressDialog;
    MergeAdapter adapter;
    LayoutInflater inflater;
    Context context;
    WGCompositeTracker wgCompositeTracker;
    public ProgressBar onboardingProgress;
    /**
     * Net count of subscription changes the server has confirmed since onCreate. Each confirmed
     * subscribe adds one and each confirmed unsubscribe removes one. Nothing else in this class
     * writes it.
     */
    int subscriptions;
    ProgressBar contentLoading;
    TextView joinCommunityText;
    Button continuePosting;

    ListView onboardingPolls;
    /**
     * These are static, so they are shared by every instance and outlive the activity. ft is
     * reassigned to a fresh transaction before each use rather than reused.
     */
    static FragmentTransaction ft;
    static boolean showHowToTutorial = true;
    static SplashScreenFragment splashScreenFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the skip check, so the subscription also exists on the path that
        // finishes immediately; onDestroy removes it.
        WGApplication.getInstance().getAppModel().getEventBus().register(this);
        SessionManager sessionManager = SessionManager.getInstance();
        wgCompositeTracker = WGCompositeTracker.getInstance();
        wgCompositeTracker.logUserScreenVisitStart("ONBOARDING_TUTORIAL_SCREEN");
        wgCompositeTracker.logPageVisit("ONBOARDING_TUTORIAL");
        // Skip path: no layout is set and no polls are loaded. The main screen is told not to show
        // the post-poll pop-up and to reload its feeds, and finish means back does not return
        // here.
        if(SessionManager.skipOnboardingFlagStatus()){
            sessionManager.completeLoginSession();
            Intent i = new Intent(getApplicationContext(), WGMainActivity.class);
            i.putExtra("showWinstonPopUPForPostPoll", false);
            i.putExtra("reload feeds", true);
            startActivity(i);
            finish();
        }else {


            setContentView(R.layout.activity_wgonboarding_tutorial);
            setTitle("Orientation");
            // The dialog is dismissed by the success handler, and by the error handler before it
            // finishes the activity.
            progressDialog = ProgressDialog.show(WGOnboardingTutorialActivity.this, "", "Loading...", true);
            // The request is asynchronous, so its handlers run after the views below are looked up
            // and the adapter is created.
            getOnboardingPolls();

            onboardingPolls = (ListView) findViewById(R.id.onboarind_poll);
            pollsLayout = (LinearLayout) findViewById(R.id.polls_layout);
            onboardingProgress = (ProgressBar) findViewById(R.id.progress_bar);

            contentLoading = (ProgressBar) findViewById(R.id.content_loading_progress);
            joinCommunityText = (TextView) findViewById(R.id.join_community_text);
            continueToPostPoll = (LinearLayout) findViewById(R.id.continue_to_post);
            continuePosting = (Button) findViewById(R.id.continue_posting);

            continuePosting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gate reads the bar rather than the counter. Two confirmed subscriptions
                    // give 68 here and land in the toast branch.
                    if (onboardingProgress.getProgress()>= 100) {
                        SessionManager sessionManager = SessionManager.getInstance();
                        sessionManager.completeLoginSession();

                        // Unlike postPollOrGetStarted, this path also logs signup completion and
                        // the end of the screen visit before leaving.
                        wgCompositeTracker.logOnboardingEventSignupCompleted();
                        wgCompositeTracker.logUserScreenVisitEnd("ONBOARDING_TUTORIAL_SCREEN");
                        Intent i = new Intent(getApplicationContext(), WGMainActivity.class);
                        i.putExtra("showWinstonPopUPForPostPoll", true);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(WGOnboardingTutorialActivity.this, "Hold up cowboy, first subscribe to minimum 3 communities that interest you."
                                , Toast.LENGTH_LONG).show();
                    }
                }
            });
            // A single adapter serves the whole list. addFeedsAndPollsToDisplay appends to it, and
            // the success handler attaches it to the list only after every poll has been
            // processed.
            adapter = new MergeAdapter();
            context = WGOnboardingTutorialActivity.this;
            ft = getSupportFragmentManager().beginTransaction();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            onboardingPolls.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Log.d("Checking data values", "to find end of list");
                }
            });
        }
    }

    /**
     * Fetches the best polls in a single attempt: the retry policy gives a 20000 ms timeout and 0
     * retries. A slow or failed call therefore goes straight to the error handler, which closes
     * the activity. On success, the raw array is stored in the app model, each element's feed
     * object and id become rows, and the tutorial overlay is shown.
     */
    private void getOnboardingPolls() {
        JsonArrayRequest getRequest = new RestClientArray("polls/best/",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        contentLoading.setVisibility(View.GONE);
                        WGApplication.getInstance().getAppModel().savePollArray(response);
                        // A poll missing "feed", "id" or any field read in
                        // addFeedsAndPollsToDisplay throws JSONException before anything is added
                        // to the adapter. That poll is left out entirely, the exception is logged,
                        // and the loop goes on.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject poll = (JSONObject) response.get(i);
                                JSONObject feed = poll.getJSONObject("feed");
                                String id = poll.getString("id");
                                addFeedsAndPollsToDisplay(feed, id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                        // An empty array still sets an empty adapter and still shows the tutorial.
                        onboardingPolls.setAdapter(adapter);

                        showWelcomeFreshMeatText();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        contentLoading.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        finish();
                    }
                }
        );
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        WGApplication.getInstance().trackRequest(getRequest);
    }

    /**
     * Adds two entries to the merge adapter for one poll. The first is a header showing the feed
     * name, image and a toggle labelled with the feed's response count; the second is a
     * WGPollAdapter holding only this poll id. It throws JSONException if name, image_source, id
     * or response_count is missing, and that happens before anything is added.
     */
    private void addFeedsAndPollsToDisplay(JSONObject feed, String pollId) throws JSONException {
        // The parent is passed only so the root's layout parameters are resolved; false keeps the
        // view unattached because the adapter owns it.
        View layout = inflater.inflate(R.layout.header, pollsLayout, false);
        TextView feedName = (TextView) layout.findViewById(R.id.feed_name);
        ImageView feedImage = (ImageView) layout.findViewById(R.id.feed_image);

        final ToggleButton subscribe = (ToggleButton) layout.findViewById(R.id.subscribe);
        String feedNameText = feed.getString("name");
        String feedImageUrl = feed.getString("image_source");
        final String feedId = feed.getString("id");
        final int totalVotes = feed.getInt("response_count");
        // The on and off texts are identical, so toggling changes only the drawable and never the
        // label, for example "12 votes " in both states.
        subscribe.setTextOn(totalVotes+" votes ");
        subscribe.setTextOff(totalVotes+" votes ");
        subscribe.setText(totalVotes+" votes ");
        // The feed id is carried on the view tag and read back inside the listener.
        subscribe.setTag(feedId);
        feedName.setText(feedNameText);

        Glide.with(context)
                .load(feedImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .dontTransform()
                .into(feedImage);

        // Sends a PATCH of the new "subscribed" state. The progress bar follows the server's
        // reply, not the toggle. The drawable and analytics change at once; a failed request puts
        // the toggle and drawable back.
        subscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Kept so the error handler can detach and reattach this same listener around its
                // programmatic revert.
                final CompoundButton.OnCheckedChangeListener listener = this;

                JSONObject obj = new JSONObject();
                try {
                    obj.put("subscribed", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String feedId = (String)subscribe.getTag();
                WGJsonObjectRequest feedSubscribeRequest = new WGJsonObjectRequest(
                        getApplicationContext(),
                        Request.Method.PATCH,
                        "feeds/" + feedId + "/prefs/",
                        obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.v("API_Response", "Success" + response.toString());
                                try {
                                    // Subscribe counts one more and unsubscribe one less. The bar
                                    // shows 34 a subscription; with a maximum of 100, three
                                    // subscribes give 102, which the bar caps at 100.
                                    if(response.getBoolean("subscribed"))
                                        subscriptions++;
                                    else
                                        subscriptions--;
                                    onboardingProgress.setProgress(subscriptions * 34);

                                    // Above 99 means the cap was reached, so the bar and the hint
                                    // are hidden and the continue row appears. Nothing hides the
                                    // row again if a later unsubscribe lowers progress; the click
                                    // handler checks progress again.
                                    if (onboardingProgress.getProgress() > 99){
                                        onboardingProgress.setVisibility(View.GONE);
                                        joinCommunityText.setVisibility(View.GONE);
                                        continueToPostPoll.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.v("API_Response", "Error" + error.toString());
                                // Detaching first stops setChecked from firing this listener and
                                // sending another PATCH. The drawable is reset by hand because the
                                // code that normally sets it sits in the detached listener. For
                                // example, with isChecked true the toggle returns to unchecked
                                // with the subscribe icon.
                                subscribe.setOnCheckedChangeListener(null);
                                subscribe.setChecked(!isChecked);
                                subscribe.setCompoundDrawablesWithIntrinsicBounds(0, 0, isChecked ? R.mipmap.ic_subscribe_to_feed : R.mipmap.ic_subscribed_feed, 0);
                                subscribe.setOnCheckedChangeListener(listener);
                            }
                        }
                );
                WGApplication.getInstance().trackRequest(feedSubscribeRequest);
                // Runs right after the request is queued and before any reply arrives, so the icon
                // and analytics reflect the user's choice even if the server later rejects it.
                // parseInt throws NumberFormatException when the feed id is not a decimal integer.
                if (isChecked) {
                    wgCompositeTracker.logOnboardingSubscribeToFeed(Integer.parseInt(feedId));
                    subscribe.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.ic_subscribed_feed, 0);
                } else{
                    wgCompositeTracker.logOnboardingUnSubscribeFromFeed(Integer.parseInt(feedId));
                    subscribe.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.ic_subscribe_to_feed, 0);
                }

            }
        });
        // The header is added before its poll, so the list alternates header and poll rows in the
        // order the server returned them.
        adapter.addView(layout);
        List<String> pollIdList = new ArrayList<String>();
        pollIdList.add(pollId);
        // Each poll gets its own adapter holding a one-element id list.
        WGPollAdapter pollAdapter = new WGPollAdapter(this, 0, "", pollIdList, null, this);

        adapter.addAdapter(pollAdapter);
    }

    @Override
    public void listener(int position) {

    }


    @Override
    public void onFabAnimationEnd() {

    }

    /**
     * Removes the splash fragment held in the static field, shows the loading spinner and fetches
     * the polls again; each call appends further rows to the same adapter.
     */
    @Override
    public void onFragmentInteractionEnd() {
        ft = getSupportFragmentManager().beginTransaction();
        ft.remove(splashScreenFragment);
        ft.commit();
        contentLoading.setVisibility(View.VISIBLE);
        getOnboardingPolls();
    }

    /**
     * Removes the tutorial overlay added by showWelcomeFreshMeatText, so winstonFragment must have
     * been set by that method first.
     */
    public void removeWinstonTutorial(){
        ft= getSupportFragmentManager().beginTransaction();
        ft.remove(winstonFragment);
        ft.commit();
    }

    /**
     * The empty body means the back button cannot leave onboarding. The screen is left only
     * through the continue gate, the skip flag or a load error.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Applies the same progress gate as the continue button, but does not log signup completion or
     * the end of the screen visit.
     */
    @Override
    public void postPollOrGetStarted() {
        if (onboardingProgress.getProgress() >= 100) {
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.completeLoginSession();
            Intent i = new Intent(getApplicationContext(), WGMainActivity.class);
            i.putExtra("showWinstonPopUPForPostPoll", true);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(WGOnboardingTutorialActivity.this, "Hold up cowbow, first subscribe to minimum 3 communities that interest you."
                    , Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WGApplication.getInstance().getAppModel().getEventBus().unregister(this);
    }

    /**
     * Guava's EventBus calls this on the thread that posts the event; postDelayed moves the
     * refresh onto the list view's UI thread after 500 ms.
     */
    @Subscribe
    public void onPollUpdated(AppModel.PollUpdatedEvent received) {
        onboardingPolls.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged(); // Notify the existing adapter that the data set changed
            }
        }, 500); // Wait 500 ms
    }

    /**
     * Puts the five tutorial messages into a WGWinstonTutorialFragment in fragment_holder, passing
     * the number 4 through unchanged. showHowToTutorial is then cleared; because it is static, it
     * stays false for later instances.
     */
    public void showWelcomeFreshMeatText() {
        ArrayList<String> message = new ArrayList<String>();
        message.add("Welcome Freshmeat! Here's how you play");
        message.add("Vote on awesome polls from students across the US!");
        message.add("Ask anything. It's anonymous!");
        message.add("Rank up to unlock rewards and earn Top Doggy status!");
        message.add("Now, Go Vote!");
        winstonFragment = WGWinstonTutorialFragment.getInstance(message, 4);
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_holder, winstonFragment);
        // The polls may arrive after the user left the screen and its state was saved.
        ft.commitAllowingStateLoss();
        showHowToTutorial = false;
    }
}
