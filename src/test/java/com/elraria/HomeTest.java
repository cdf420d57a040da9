/*
 * Checks the main screen: its four tabs with their labels, icons, toolbar title and colour, the
 * announcement, the push token and notification setting sent to the server, push taps, analytics
 * and coach marks. Each test signs in a seeded user and launches WGMainActivity through the base
 * class, then inspects views, the intents that started() collects, or the stub server under its
 * lock. The helpers at the bottom find a started intent by class or demand exactly one, search
 * Robolectric's shadow log, and poll the Amplitude client's stored events through reflection.
 */
package com.elraria;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.elraria.elraria.Constants;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGMainActivity;
import com.elraria.elraria.WGPollListActivity;
import com.elraria.elraria.WGSharedPollActivity;
import com.elraria.fragments.WGExploreFragment;
import com.elraria.views.CoachMark;
import com.elraria.views.PostPollCoachMarkView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ScreenTestBase {

    // Home
    @Test
    public void homeTabsToolbarAnnouncementsTokenAndWinstonPopup() throws Exception {
        signIn("maya", 1);
        // The saved FCM token and the notifications turned off just below are what home must send
        // to the server, checked further down on the user record.
        SessionManager.saveFCMToken("fcm-maya");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // This extra asks home for the post-poll popup, whose text is checked below.
        Intent intent = new Intent(app, WGMainActivity.class)
                .putExtra(Constants.SHOW_WINSTON_POST_POLL_TUTORIAL, true);
        WGMainActivity home = launch(WGMainActivity.class, intent);

        // The tab layout's first child is the strip that holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        String[] labels = {"Local", "Explore", "Activity", "Me"};
        int[] icons = {R.drawable.tab_local, R.drawable.tab_explore, R.drawable.tab_activity, R.drawable.tab_paw};
        assertEquals(4, strip.getChildCount());
        for (int i = 0; i < 4; i++) {
            View tab = strip.getChildAt(i);
            assertEquals(labels[i], ((TextView) tab.findViewById(R.id.item_main_tab_item_text)).getText().toString());
            ImageView icon = (ImageView) tab.findViewById(R.id.item_main_tab_item_icon);
            // Robolectric's drawable shadow records the resource each icon was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The local tab is the first HOME feed of feeds/.
        assertTrue(screen(home).contains("Best study spot on campus?"));

        Toolbar toolbar = (Toolbar) home.findViewById(R.id.tool_bar);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Selecting a tab must set both the toolbar title and its colour: orange_tab for Explore,
        // primary again for Local.
        tapTab(home, 1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(homePage(home, 1) instanceof WGExploreFragment);
        assertEquals("Explore", toolbar.getTitle().toString());
        assertEquals(home.getResources().getColor(R.color.orange_tab), ((ColorDrawable) toolbar.getBackground()).getColor());
        tapTab(home, 0);
        assertEquals("Local", toolbar.getTitle().toString());
        assertEquals(home.getResources().getColor(R.color.primary), ((ColorDrawable) toolbar.getBackground()).getColor());

        // The announcement for feed "1" is read from the app model after home has loaded it.
        JSONObject announcement = WGApplication.getInstance().getAppModel().getAnnouncementArray("1");
        assertEquals("Welcome to Local! Polls asked near you show up here.", announcement.getString("message"));
        synchronized (server) {
            assertEquals("fcm-maya", server.userByUsername("maya").gcmToken);
            assertEquals(Boolean.TRUE, server.userByUsername("maya").deniedPushNotifications);
        }
        assertTrue(screen(home).contains("You're almost in"));

        // feeds/ with the campus feed as the only home feed: home opens without tabs.
        synchronized (server) {
            // Keeping only category 5 leaves home with no tabs, which shows as the pager having no
            // adapter.
            server.feeds.removeIf(feed -> feed.category != 5);
        }
        assertNull(((ViewPager) launch(WGMainActivity.class).findViewById(R.id.pager)).getAdapter());
    }

    // Rotated: the pages the fragment manager restored set their tab's title, at once and on taps.
    @Test
    public void rotatedHomeTabsStillSetTheTitle() {
        signIn("maya", 1);
        // setup runs the activity through resume; recreate then replaces it, with its pages
        // restored by the fragment manager, and each frames call lets them attach before the title
        // is read.
        ActivityController<WGMainActivity> controller = Robolectric.buildActivity(WGMainActivity.class).setup();
        frames();
        controller.recreate();
        frames();
        WGMainActivity home = controller.get();
        assertEquals("Local", ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle().toString());
        tapTab(home, 1);
        tapTab(home, 0);
        assertEquals("Local", ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle().toString());
    }

    // Push tap
    @Test
    public void pushTapOpensThePollOverTheFeed() {
        signIn("maya", 1);

        // On a fresh start the feed opens once home has its feeds; on a running app at once, and
        // once only. An unknown feed opens nothing.
        launch(WGMainActivity.class, new Intent(app, WGMainActivity.class).putExtra("feedId", "10"));
        // only fails unless exactly one poll list was started, and removes that intent from the
        // list it was given.
        Intent feed = only(started(), WGPollListActivity.class);
        assertEquals("Sports", feed.getStringExtra(WGPollListActivity.EXTRA_TITLE));
        assertTrue(screen(show(WGPollListActivity.class, feed)).contains("Who wins the big game this weekend?"));
        // The same feed id on a running app must start the list once again, not twice.
        launch(WGMainActivity.class, new Intent(app, WGMainActivity.class).putExtra("feedId", "10"));
        only(started(), WGPollListActivity.class);
        launch(WGMainActivity.class, new Intent(app, WGMainActivity.class).putExtra("feedId", "99"));
        assertNull(find(started(), WGPollListActivity.class));

        // When both ids are given, the poll wins: the shared poll screen opens with pollID 102 and
        // no feed list starts.
        launch(WGMainActivity.class, new Intent(app, WGMainActivity.class)
                .putExtra("feedId", "10").putExtra("pollId", "102"));
        List<Intent> opened = started();
        assertNull(find(opened, WGPollListActivity.class));
        Intent poll = only(opened, WGSharedPollActivity.class);
        assertEquals("102", poll.getStringExtra("pollID"));
        assertTrue(screen(show(WGSharedPollActivity.class, poll)).contains("Pineapple on pizza?"));
    }

    // Analytics
    @Test
    public void eventsReachAmplitudeAnswersAndFirebaseAndScreenTrackerGetsItsScreen() throws Exception {
        // Tapping Sports in the first explore row visits feed 10, which every analytics sink below
        // must record.
        WGMainActivity home = home("omar", 0);
        tapTab(home, 1);
        ListView explore = (ListView) homePage(home, 1).getView().findViewById(R.id.lv1);
        tapText(row(explore, 0), "Sports");

        // FirebaseAnalytics and Answers output is read from the shadow log; the two write the same
        // event in different formats.
        assertTrue(logged("FirebaseAnalytics", "VISIT_FEED FEED_ID=10"));
        assertTrue(logged("Answers", "VISIT_FEED {FEED_ID=10}"));
        assertTrue(logged("FirebaseAnalytics", "VISIT_EXPLORE"));
        assertTrue(amplitudeHas("VISIT_FEED", "FEED_ID", 10));
        // &cd is the tracker's screen-name field, which must hold the home screen's name.
        assertEquals("MainActivity", ((WGApplication) app).getTracker(WGApplication.TrackerName.APP_TRACKER).get("&cd"));
    }

    // Coach marks
    @Test
    public void coachMarksOnHome() {
        WGMainActivity home = home("maya", 1);
        CoachMark marks = CoachMark.getInstance();
        // Each call returns the same overlay and changes its text, so the text view read once here
        // reflects every later call.
        View overlay = marks.getCoachMark(home, CoachMark.CoachMarksType.POST_POLL_COACHMARK);
        TextView text = (TextView) overlay.findViewById(R.id.coach_mark_text);
        assertTrue(text.getText().toString().contains("tap the icon to ask anything!"));
        // For the post-poll mark, the overlay's own copy of the tabs is hidden.
        assertEquals(View.GONE, overlay.findViewById(R.id.tabs).getVisibility());

        marks.getCoachMark(home, CoachMark.CoachMarksType.LOCAL_FEED_TYPES_COACHMARK);
        assertSame(home.findViewById(R.id.root), overlay.getParent());
        assertTrue(text.getText().toString().contains("Tap on the Local tab"));
        marks.getCoachMark(home, CoachMark.CoachMarksType.FEED_TYPES_COACHMARK);
        assertTrue(text.getText().toString().contains("Tap on the Feeds tab"));
        // The feeds mark selects tab 1 in the overlay's tab layout.
        assertEquals(1, ((android.support.design.widget.TabLayout) overlay.findViewById(R.id.tabs)).getSelectedTabPosition());
        // Hiding detaches the overlay from its parent.
        marks.hideCoachMark();
        assertNull(overlay.getParent());
        // A home started again gets the coach mark in its own layout.
        WGMainActivity again = show(WGMainActivity.class, new Intent(app, WGMainActivity.class));
        View local = marks.getCoachMark(again, CoachMark.CoachMarksType.LOCAL_FEED_TYPES_COACHMARK);
        assertSame(again.findViewById(R.id.root), local.getParent());

        View post = PostPollCoachMarkView.getPostCoachMark(home);
        assertTrue(texts(post).get(0).startsWith("Your poll is up!"));
    }

    /**
     * Compares component class names and returns the first match or null.
     */
    private static Intent find(List<Intent> intents, Class<?> type) {
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Removing the match is what lets the second find detect a duplicate; the caller's list is
     * left shorter by one.
     */
    private static Intent only(List<Intent> intents, Class<?> type) {
        Intent found = find(intents, type);
        assertNotNull(type.getSimpleName() + " not started", found);
        intents.remove(found);
        assertNull(type.getSimpleName() + " started twice", find(intents, type));
        return found;
    }

    /**
     * True when any message logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** True once Amplitude has stored the event for upload (its client keeps them in its database). */
    @SuppressWarnings("unchecked")
    private static boolean amplitudeHas(String type, String key, int value) throws Exception {
        // Reads the client's private dbHelper field and calls its getEvents through reflection.
        Object client = Amplitude.getInstance();
        Field db = client.getClass().getDeclaredField("dbHelper");
        db.setAccessible(true);
        Object helper = db.get(client);
        Method getEvents = helper.getClass().getDeclaredMethod("getEvents", long.class, long.class);
        getEvents.setAccessible(true);
        // Polls every 50 ms for up to 5 seconds, because the event may not yet be stored when this
        // check runs.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; sleep(50)) {
            for (JSONObject event : (List<JSONObject>) getEvents.invoke(helper, -1L, -1L)) {
                if (event.getString("event_type").equals(type)
                        && event.getJSONObject("event_properties").optInt(key) == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
