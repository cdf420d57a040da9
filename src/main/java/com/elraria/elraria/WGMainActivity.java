/*
 * Runs the app's home screen: a four-tab pager whose first tab shows a home feed fetched from the
 * server and whose tab changes retitle and recolour the toolbar. onCreate probes the local Realm
 * store, acts on Branch link parameters and push-notification extras by opening a shared poll or
 * feed, checks the login, then starts the announcements and feeds requests. The feeds callback
 * saves the feeds, opens any feed a link or push named that was not yet known (pendingFeedId), and
 * hands the HOME-placed feeds to onFeedsResponse, which builds the TabAdapter and attaches the
 * page-change listener. onStart repeats per-visit work: analytics, phone-number sync, FCM token
 * upload and the optional post-poll tutorial overlay.
 */
package com.elraria.elraria;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tjeannin.apprate.AppRate;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.fragments.WGExploreFragment;
import com.elraria.fragments.WGMyElrariaFragment;
import com.elraria.fragments.WGPollListFragment;
import com.elraria.fragments.WGPollListModelFeed;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.FeatureItem;
import com.elraria.services.WGService;
import com.elraria.views.CustomViewPager;
import com.elraria.views.SlidingTabLayout;
import com.elraria.views.WGWinstonTutorialFragment;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGMainActivity extends AppActivityBase implements ITitleUpdaterHost, WGCallbackHolder.FeedsReadyToLoad, WGWinstonTutorialFragment.WinstonTutorialForPostPoll {

    /**
     * Set to this in onCreate; onStart uses it to fetch the telephony service.
     */
    public Context context;
    SessionManager session;
    /**
     * Null until onFeedsResponse builds it, so nothing may call onPageSelected before the feeds
     * arrive.
     */
    private TabAdapter tabAdapter;
    private ViewPager pager;
    private SlidingTabLayout tabs;
    Branch branch;
    Toolbar toolbar;
    String title;
    static final String TAG = "WGMainActivity";
    private WGCompositeTracker wgCompositeTracker;

    /**
     * Set by showWinstonPopUP; removeWinstonTutorial removes it and onBackPressed checks whether
     * it is still attached.
     */
    WGWinstonTutorialFragment winstonFragment;
    ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Static and shared by showWinstonPopUP and removeWinstonTutorial; each of them begins and
     * commits its own transaction before using it.
     */
    static FragmentTransaction ft;
    // A pushed or linked feed that wasn't in the app model yet; -1 when none.
    private int pendingFeedId = -1;



    /**
     * The no-argument createPage gives a tab's fixed page, or null to ask for the feed page
     * instead; the one-argument form builds a poll list for the given feed, turning the numeric
     * feed ID into a string by concatenation.
     */
    abstract private class TabDefinition {
        public final int iconResId;
        public final int labelResId;
        public final boolean customTitle;
        public Fragment createPage(FeatureItem featuredItem) {
            return WGPollListFragment.newInstance(new WGPollListModelFeed(featuredItem.getCategory(), ""+featuredItem.getFeedId(), featuredItem.getDisplayName()), featuredItem);
        }
        public abstract Fragment createPage();
        public TabDefinition(int iconResId, int labelResId, boolean customTitle) {
            this.iconResId = iconResId;
            this.labelResId = labelResId;
            this.customTitle = customTitle;
        }
    }

    /**
     * Array order is tab order, and TabAdapter, onPageSelected and getColorForTab all index it by
     * pager position. Tabs 0 and 3 have customTitle true, matching canTitleBeUpdatedBy, and their
     * pages are cast to ITitleUpdater when selected.
     */
    TabDefinition[] TAB_DEFINITIONS= new TabDefinition[]{
            new TabDefinition(R.drawable.tab_local, R.string.tab_label_local, true) {
                @Override
                public Fragment createPage() {
                    // Null makes TabAdapter.getItem fall back to createPage(featureItem), so this
                    // tab shows the home feed chosen in onFeedsResponse.
                    return null;
                }
            },
            new TabDefinition(R.drawable.tab_explore, R.string.tab_label_explore, false) {
                @Override
                public Fragment createPage() {
                    return new WGExploreFragment();
                }
            },
            new TabDefinition(R.drawable.tab_activity, R.string.tab_label_activity, false) {
                @Override
                public Fragment createPage() {
                    return new WGMyElrariaFragment();
                }
            },
            new TabDefinition(R.drawable.tab_paw, R.string.tab_label_me, true) {
                @Override
                public Fragment createPage() {
                    return new MyProfileFragment();
                }
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening and closing an instance checks whether the stored schema still matches; on a
        // migration error the whole Realm file is deleted instead of migrated, so cached local
        // data starts over.
        try {
            Realm.getInstance(getApplicationContext()).close();
        } catch (RealmMigrationNeededException e){
            Log.i(TAG, "Realm migration needed, deleting data");
            Realm.deleteRealmFile(getApplicationContext());
        }
        context = this;
        session = SessionManager.getInstance();
        wgCompositeTracker = WGCompositeTracker.getInstance();

        wgCompositeTracker.logUserScreenVisitStart("HOME_SCREEN");

        /*
        Branch code for getting pollID
         */
        branch = Branch.getInstance(getApplicationContext());
        // The listener sees the link's referring parameters: a pollID opens or queues a shared
        // poll, and otherwise a feedID opens that feed's poll list.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    try {
                        Log.v("checking_WGMainActivity",referringParams.getString("+is_first_session"));
                        if (referringParams.has("pollID")){
                            // A first-time user does not see the poll yet: it is queued and the
                            // skip-onboarding flag is raised, and onCreate later reads the queue
                            // through getBrancQueue. Any other user is sent straight to the shared
                            // poll.
                            if (session.isFirstTimeUser()){

                                SessionManager.raiseFlagSkipOnboarding(true);

                                String pollID = referringParams.getString("pollID");
                                SessionManager.addToBranchQueue(pollID);
                        }else {
                                String pollID = referringParams.getString("pollID");
                                Intent intent = new Intent(WGMainActivity.this, WGSharedPollActivity.class);
                            intent.putExtra("pollID", pollID);
                                intent.putExtra("type", Constants.TYPE_SHARED);
                                startActivity(intent);
                        }
                        }else if (referringParams.has("feedID")){
                            String feedID = referringParams.getString("feedID");
                            int sharedFeed = Integer.parseInt(feedID);
                            // Set before the search and cleared on a match. For example, a feedID
                            // of "42" that is missing from the cached feeds leaves pendingFeedId
                            // at 42, and the feeds/ callback opens feed 42 once it is saved.
                            pendingFeedId = sharedFeed;
                            List<FeatureItem>featureItem = WGApplication.getInstance().getAppModel().getAllFeatureItems();
                            for(FeatureItem currentItem: featureItem){
                                // A feed not yet in the app model is looked up again once home's
                                // feeds arrive (loadFeedsItem). An unknown feed ID opens nothing.
                                if(currentItem.getFeedId() == sharedFeed){
                                    pendingFeedId = -1;
                                   Intent intent = WGPollListActivity.buildIntent(WGMainActivity.this, currentItem.getDisplayName(), new WGPollListModelFeed(currentItem.getCategory(), currentItem.getFeedNameOrId(), currentItem.getDisplayName()));
                                    startActivity(intent);
                                    break;
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        /*
        Managing push notification tap from OS status bar
         */
        Intent pushNotificationIntent = getIntent();
        // A pollId takes precedence over a feedId when both are non-empty; a missing key reads as
        // "" and is skipped.
        if ( pushNotificationIntent != null && pushNotificationIntent.getExtras() !=null &&  (pushNotificationIntent.getExtras().containsKey("feedId") || pushNotificationIntent.getExtras().containsKey("pollId")) ){
            Bundle pushNotification = getIntent().getExtras();
            String pollId = pushNotification.getString("pollId","");
            String feedId = pushNotification.getString("feedId", "");
            if (!pollId.equals("")){
                Intent intent = new Intent(WGMainActivity.this, WGSharedPollActivity.class);
                intent.putExtra("pollID", pollId);
                intent.putExtra("type", Constants.TYPE_SHARED);
                startActivity(intent);
            } else if (!feedId.equals("")){
                int sharedFeed = Integer.parseInt(feedId);
                // The same pending-feed rule as the Branch feedID case applies here.
                pendingFeedId = sharedFeed;
                List<FeatureItem>featureItem = WGApplication.getInstance().getAppModel().getAllFeatureItems();
                for(FeatureItem currentItem: featureItem){
                    if(currentItem.getFeedId() == sharedFeed){
                        pendingFeedId = -1;
                        Intent intent = WGPollListActivity.buildIntent(WGMainActivity.this, currentItem.getDisplayName(), new WGPollListModelFeed(currentItem.getCategory(), currentItem.getFeedNameOrId(), currentItem.getDisplayName()));
                        startActivity(intent);
                        break;
                    }
                }
            }
        }

        // A failed login check finishes the activity and skips all view setup, so no tabs,
        // requests or redirects below ever run.
        if (!session.checkLogin())
            finish();
        else {

            // Sent on each start, so the server's flag follows notifications turned off and on again.
            updatePushEnableStatus(!NotificationManagerCompat.from(this).areNotificationsEnabled());

            /* AppRate pop up: if conditions satisfied, show App Rate dialog when this activity is called */
            AppRate appRate = new AppRate(this);
            // The rating prompt needs at least 7 days and 20 launches, and is withheld after a
            // crash.
            appRate.setMinDaysUntilPrompt(7)
                    .setMinLaunchesUntilPrompt(20)
                    .setShowIfAppHasCrashed(false)
                    .init();

            // The layout must be set before the findViewById calls that follow, or they return
            // null.
            setContentView(R.layout.activity_wgmain);

            tabs = (SlidingTabLayout) findViewById(R.id.tabs);
            // The pager view must be a CustomViewPager for this cast to succeed, even though the
            // field holds a plain ViewPager.
            pager = (CustomViewPager) findViewById(R.id.pager);

            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayShowCustomEnabled(true);

            ab.setDisplayShowTitleEnabled(true);


            // Get Announcements
            getAnnouncements();

            // Created here but attached only in onFeedsResponse, after tabAdapter exists, because
            // onPageSelected uses the adapter.
            onPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    TabDefinition tabDefinition = TAB_DEFINITIONS[position];
                    // Custom-title tabs let their fragment set the title through ITitleUpdater;
                    // the others show their fixed label.
                    if (tabDefinition.customTitle) {
                        ((ITitleUpdater) tabAdapter.getItem(position)).updateTitle();
                    } else {
                        setTitle(tabDefinition.labelResId);
                    }

                    // The start colour is read from the toolbar's current background, which must
                    // be a ColorDrawable for the cast to work. The end colour uses the pager's
                    // current item, which equals position both on a real selection and on the
                    // manual call in onFeedsResponse.
                    int colorFrom = ((ColorDrawable) toolbar.getBackground()).getColor();
                    int colorTo = tabAdapter.getColorForTab(pager.getCurrentItem());
                    // ArgbEvaluator blends the colours channel by channel, and each frame applies
                    // the blend to the toolbar, the tab strip and, on Lollipop and later, the
                    // status bar.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            int color = (int) animator.getAnimatedValue();
                            toolbar.setBackgroundColor(color);
                            tabs.setBackgroundColor(color);
                            // setElevation and setStatusBarColor exist only from Lollipop on, so
                            // older devices get only the toolbar and tab colours.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                tabs.setElevation(10);
                                getWindow().setStatusBarColor(color);
                            }
                        }

                    });
                    colorAnimation.start();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

            // The request is asynchronous, so the tabs appear later in its callback, and the
            // redirects below can finish this activity before then.
            loadFeedsItem();
            // The flag raised for a first-time Branch user takes effect here only once the user is
            // no longer first-time (onStop clears that). The flag is then lowered and the
            // onboarding tutorial replaces this activity.
            if (!session.isFirstTimeUser() && SessionManager.skipOnboardingFlagStatus()) {
                SessionManager.raiseFlagSkipOnboarding(false);
                Intent showOnboardingTutorial = new Intent (WGMainActivity.this, WGOnboardingTutorialActivity.class);
                startActivity(showOnboardingTutorial);
                finish();
            }

            String pollID = SessionManager.getBrancQueue();
            // A queued Branch poll opens the shared poll and finishes this activity.
            if (pollID != null){
                Intent intent = new Intent(WGMainActivity.this, WGSharedPollActivity.class);
                intent.putExtra("pollID", pollID);
                intent.putExtra("type", Constants.TYPE_SHARED);
                startActivity(intent);
                finish();
            }

        }


    }

    /**
     * The saved feeds are stored before the pending-feed lookup, so a feed that a link or push
     * named early is found in the fresh list.
     */
    private void loadFeedsItem(){
        RestClientArray request = new RestClientArray("feeds/", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                /*
                * Get all feeds and check if each is supposed to be shown on homepage tab
                * */
                List<FeatureItem> featureItems = WGService.parseFeaturedItems(response);
                WGApplication.getInstance().getAppModel().saveFeatureItems(featureItems);
                // pendingFeedId stays -1 when nothing is pending; any feed found for the ID is
                // opened before the tabs are built.
                FeatureItem pendingFeed = WGApplication.getInstance().getAppModel().getFeatureItemFromId(pendingFeedId);
                if (pendingFeed != null) {
                    startActivity(WGPollListActivity.buildIntent(WGMainActivity.this, pendingFeed.getDisplayName(), new WGPollListModelFeed(pendingFeed.getCategory(), pendingFeed.getFeedNameOrId(), pendingFeed.getDisplayName())));
                }
                // Filtering keeps the server's order, so the first HOME-placed feed is the first
                // candidate for the local tab.
                List<FeatureItem> homePageFeatureItem = new ArrayList<FeatureItem>();
                for (int i=0; i<featureItems.size(); i++){
                    FeatureItem.FeedPlaceholder feedPlaceholder = featureItems.get(i).getFeedDisplayLocation();
                    if (feedPlaceholder == FeatureItem.FeedPlaceholder.HOME) {
                        homePageFeatureItem.add(featureItems.get(i));
                    }
                }
                onFeedsResponse(homePageFeatureItem);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged; onFeedsResponse is not called, so the pager stays
                // without an adapter.
                Log.e(TAG, "", error);
            }
        });
        WGApplication.getInstance().trackRequest(request);
    }

    /**
     * The array is saved before the model is notified, so anything reacting to the notice can read
     * the new announcements.
     */
    private void getAnnouncements() {
        RestClientArray request = new RestClientArray ("announcements/", new Response.Listener <JSONArray> (){
            @Override
            public void onResponse(JSONArray response) {
                // Save announcement array
                WGApplication.getInstance().getAppModel().saveAnnouncementArray(response);
                WGApplication.getInstance().getAppModel().notifyAnnouncementResponse();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        WGApplication.getInstance().trackRequest(request);
    }

    /**
     * Works only after showWinstonPopUP has set winstonFragment, since that is the fragment
     * removed.
     */
    public void removeWinstonTutorial(){
        ft = getSupportFragmentManager().beginTransaction();
        ft.remove(winstonFragment);
        ft.commit();
    }

    @Override
    public boolean canTitleBeUpdatedBy(ITitleUpdater updater) {
        // Only tabs 0 and 3, the custom-title tabs, accept title updates. For example, while the
        // explore tab (1) is shown, an update from the profile page is refused and the explore
        // label stays.
        return (this.pager.getCurrentItem() == 3 || this.pager.getCurrentItem() == 0);
    }

    /**
     * getActivity is non-null only while the tutorial fragment is attached, so the cancel event is
     * logged only when it was still showing. The announcement is cleared on every back press.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (winstonFragment != null &&  winstonFragment.getActivity() != null){
            wgCompositeTracker.logOnboardingEventCreatePollCancel();
        }
        WGApplication.getInstance().getAppModel().clearAnnouncement();
    }

    public int getPosition(){
        return pager.getCurrentItem();
    }

    /**
     * Runs on every return to the foreground, so each step below repeats on each visit, not once
     * per launch.
     */
    public void onStart(){
        super.onStart();

        /* FB - initialize the SDK and log the app activation */
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Get tracker.
        Tracker t = ((WGApplication) getApplication()).getTracker(WGApplication.TrackerName.APP_TRACKER);
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        t.enableAdvertisingIdCollection(true);

        //Add user phone number for a registered user accessing the app for the first time.
        if (!session.hasPhoneNumber()) {
            // The verification screen opens only for a user with no stored number, and only when
            // the session says the popup is due.
            if (session.showPhoneVerificationPopup()) startActivity(new Intent(this, WGPhoneVerificationActivity.class));
        }
        // getLine1Number may throw SecurityException without the phone permission, which the outer
        // catch ignores. A null or empty result skips the upload.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            try {
                String userPhoneNumber = telephonyManager.getLine1Number();
                if (userPhoneNumber != null) {
                    // The number is sent only when the session has none, and it is stored locally
                    // right after the request is queued, before any reply.
                    if (!session.hasPhoneNumber() && !userPhoneNumber.equalsIgnoreCase("")) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("phone_number", userPhoneNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JsonObjectRequest patchRequest = new WGJsonObjectRequest(this,
                                Request.Method.PATCH, "users/update/", obj, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                });

                        WGApplication.getInstance().trackRequest(patchRequest);

                        //store the users phone number in the session manager
                        session.setUserPhoneNumber(userPhoneNumber);

                    }
                }
            } catch (NullPointerException e) {
            }
        } catch (SecurityException e) {
        }
        // update FCM token
        updateFCMToken();


        // The extra is reset on this intent after it is read, so a later onStart does not show the
        // overlay again.
        boolean showWinsotonPopup =  this.getIntent().getBooleanExtra("showWinstonPopUPForPostPoll", false);
        if (showWinsotonPopup){
            this.getIntent().putExtra("showWinstonPopUPForPostPoll", false);
            showWinstonPopUP();
        }

    }

    @Override
    public void onStop() {
        // Once the activity stops the user is no longer first-time, so later Branch poll links
        // open the poll directly instead of queuing it.
        session.setFirstTimeUser(false);
        super.onStop();
    }

    /**
     * Adds the tutorial overlay into fragment_holder with a single message, passing the list size
     * (1) as its count.
     */
    public void showWinstonPopUP(){
        ArrayList<String> message  = new ArrayList<String>();;
        message.add("You're almost in ..! \n Make your first poll to finish orientation");
        winstonFragment= WGWinstonTutorialFragment.getInstance(message, message.size());
        FrameLayout layout = (FrameLayout) findViewById(R.id.fragment_holder);
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_holder, winstonFragment);
        ft.commit();

    }

    @Override
    public void onFeedsResponse(List<FeatureItem> featureItemList) {
        // Needs at least one home feed, and a second one whenever the first is a campus feed,
        // because a campus feed is never used as the local tab. Without one the tabs are not
        // built, as when feeds/ fails.
        if (featureItemList.isEmpty() || featureItemList.get(0).isCampusFeed() && featureItemList.size() < 2) return;
        // For example, feeds [campus A, home B] give B to the local tab, while [home B, campus A]
        // give B as well because it comes first.
        FeatureItem featureItem = featureItemList.get(0);
        if (featureItem.isCampusFeed()) featureItem = featureItemList.get(1);
        tabAdapter = new TabAdapter(
                getSupportFragmentManager(), featureItem);

        // A limit of 4 is at least the tab count minus one (3), so the pager keeps every tab alive
        // instead of destroying off-screen pages.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(tabAdapter);
        tabs.setCustomTabView(R.layout.item_main_tab_item, R.id.item_main_tab_item_text, R.id.item_main_tab_item_icon);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tab_indicator);
            }
        });

        // The pager is linked to the tab strip first, and then the listener that retitles and
        // recolours on each selection is attached.
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(onPageChangeListener);
        int position = pager.getCurrentItem();
        // setViewPager does not fire onPageSelected for the starting page, so it is called by hand
        // to set the first tab's title and toolbar colour. A restored pager adds its pages only at
        // its next layout, so the page it will show (the restored one, if any) is fetched first.
        tabAdapter.startUpdate(pager);
        tabAdapter.instantiateItem(pager, position);
        tabAdapter.finishUpdate(pager);
        onPageChangeListener.onPageSelected(position);
    }

    public interface PollFragmentListener {
        public void onSwitchToNextFragment();
    }

    /**
     * Caches one fragment per tab position. featureItem is the home feed for tab 0 and is fixed
     * when the adapter is built.
     */
    public class TabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        /**
         * Sized from TAB_DEFINITIONS; each slot stays null until getItem or instantiateItem fills
         * it.
         */
        Fragment[] fragments = new Fragment[TAB_DEFINITIONS.length];
        FeatureItem featureItem;

        public TabAdapter(FragmentManager fm, FeatureItem featureItem) {
            super(fm);
            this.featureItem = featureItem;
        }

        @Override
        public int getCount() {
            return TAB_DEFINITIONS.length;
        }

        @Override
        public int getPageIconResId(int position) {
            return TAB_DEFINITIONS[position].iconResId;
        }

        @Override
        public Fragment getItem(int position) {
            // onPageSelected also calls getItem directly to reach a tab's ITitleUpdater, and the
            // cache makes that return the same instance the pager holds instead of building a new
            // one.
            if (fragments[position] == null) {
                // create the page on first request, falling back to the feed page
                Fragment fragment = TAB_DEFINITIONS[position].createPage();
                if (fragment == null) {
                    fragment = TAB_DEFINITIONS[position].createPage(featureItem);
                }
                fragments[position] = fragment;
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager's page may be one the fragment manager restored (after a rotation), not the
            // one getItem built; getItem returns the page the pager shows.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        /**
         * Returns the same icon as getPageIconResId for the position.
         */
        public int getDrawableId(int position) {
            return TAB_DEFINITIONS[position].iconResId;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_DEFINITIONS[position].labelResId);
        }

        /**
         * Gives the toolbar colour per tab: 0 primary, 1 orange, 2 blue, 3 black text colour. Any
         * other position falls back to primary.
         */
        public int getColorForTab(int position) {
            int finalColor;
            switch (position) {
                case 0:
                    finalColor = getResources().getColor(R.color.primary);
                    break;
                case 1:
                    finalColor = getResources().getColor(R.color.orange_tab);
                    break;
                case 2:
                    finalColor = getResources().getColor(R.color.blue_tab);
                    break;
                case 3:
                    finalColor = getResources().getColor(R.color.tab_text_black);
                    break;
                default:
                    finalColor = getResources().getColor(R.color.primary);
            }
            return finalColor;
        }
    }

    /**
     * sends the app's current FCM token to the server
     */
    public void updateFCMToken(){

        // The token is read from the session on each call, and onStart calls this on every visit.
        JSONObject obj = new JSONObject();
        String fcmToken = SessionManager.getFCMToken(this);

        try {
            obj.put("gcm_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest updateFCMToken = new WGJsonObjectRequest(getApplicationContext(),
                Request.Method.PATCH, "users/update/", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Volley adds timeout × multiplier to the timeout after each failure: the wait is 10000
        // ms, then 60000 ms, then 360000 ms, with up to 5 retries after the first try.
        updateFCMToken.setRetryPolicy(new DefaultRetryPolicy(10000, 5, 5.0F));

        WGApplication.getInstance().trackRequest(updateFCMToken);
    }

    /**
     * status is true when notifications are off, matching the field name
     * denied_push_notifications.
     */
    private void updatePushEnableStatus( boolean status) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("denied_push_notifications", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest patchRequest = new WGJsonObjectRequest(getApplicationContext(),
                Request.Method.PATCH, "users/update/", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        WGApplication.getInstance().trackRequest(patchRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result resets the pager to tab 0; MAKE_A_POLL ends on the same
        // tab.
        pager.setCurrentItem(0);
        if (requestCode == Constants.MAKE_A_POLL){
            pager.setCurrentItem(0);
        }
    }
}
