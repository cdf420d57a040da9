/*
 * Tests the explore tab and the screens it opens. These cover the explore list's rows, the feed
 * and peek intents built from its cells, joining a campus from the nearby list or by school email
 * and code, a home torn down before its answers arrive, and the select-feeds menu. Rows are
 * compared as lists of their shown texts, each opened intent comes from the started list, and
 * server state is read while holding its monitor.
 */
package com.elraria;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elraria.adapters.WGExploreAdapter;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGConnectSchoolActivity;
import com.elraria.elraria.WGMainActivity;
import com.elraria.elraria.WGPollListActivity;
import com.elraria.elraria.WGSelectFeedsActivity;
import com.elraria.fragments.WGPollListModelBase;
import com.elraria.fragments.WGPollListModelFeed;
import com.elraria.fragments.WGPollListModelPeek;
import com.elraria.models.AppModel;
import com.elraria.models.FeatureItem;
import com.elraria.stubserver.Model;
import com.google.common.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends ScreenTestBase {

    // Explore
    @Test
    public void exploreGridSchoolRowAndUniversitiesOpenTheirPolls() {
        // Seeds a comment on poll 503 so that the peeked poll's comment screen has a row whose
        // vote button can be checked.
        synchronized (server) {
            Model.Comment comment = new Model.Comment();
            comment.id = 99;
            comment.pollId = 503;
            comment.authorId = 3;
            comment.text = "Sun, every time.";
            comment.created = System.currentTimeMillis();
            server.comments.add(comment);
        }
        WGMainActivity home = home("omar", 0);
        tapTab(home, 1);
        ListView explore = (ListView) homePage(home, 1).getView().findViewById(R.id.lv1);
        // The first two rows are grids of three feed cells, followed by the school rows, a header
        // and one row per university; the last row shows no text.
        assertEquals(Arrays.asList(
                Arrays.asList("Invite Only", "All Schools", "Sports"), Arrays.asList("Dating", "Food", "Music"),
                Arrays.asList("My School"), Arrays.asList("Add School"), Arrays.asList("Featured Areas"),
                Arrays.asList("Northfield University"), Arrays.asList("Bayview College"),
                Arrays.asList("Lakeshore State University"), Arrays.asList()), rows(explore));

        // The Sports cell opens a poll list whose serialized model is a feed model for feed 10.
        tapText(row(explore, 0), "Sports");
        Intent feed = opened(WGPollListActivity.class);
        assertEquals("Sports", feed.getStringExtra(WGPollListActivity.EXTRA_TITLE));
        assertEquals("10", model(feed).getDefaultFeedId());
        assertTrue(model(feed) instanceof WGPollListModelFeed);
        assertTrue(screen(show(WGPollListActivity.class, feed)).contains("Who wins the big game this weekend?"));

        View bayview = row(explore, 6);
        assertTrue(explore.getItemAtPosition(6) instanceof WGExploreAdapter.Item);
        // University rows are list items, so they are opened with an item click rather than a tap
        // on a child view.
        explore.performItemClick(bayview, 6, explore.getItemIdAtPosition(6));
        Intent peek = opened(WGPollListActivity.class);
        assertEquals("Bayview", peek.getStringExtra(WGPollListActivity.EXTRA_TITLE));
        assertTrue(model(peek) instanceof WGPollListModelPeek);
        // A university opens as a read-only peek, titled with its short name, with type 6 and its
        // feed id.
        assertEquals(6, model(peek).getType());
        assertEquals("2", model(peek).getDefaultFeedId());
        WGPollListActivity polls = show(WGPollListActivity.class, peek);
        String shown = screen(polls);
        assertTrue(shown, shown.contains("Fog or sun on the quad?") && shown.contains("%"));
        // Read-only: the option rows show results, and a tap on one sends no vote.
        tapText(polls.getWindow().getDecorView(), "Sun");
        synchronized (server) {
            assertEquals(0, votesOf(server.userByUsername("omar").id));
        }
        // Its comments, opened from the count, are read-only too.
        View card = withText(polls.getWindow().getDecorView(), "Sun");
        while (card.getTag(R.layout.poll_layout) == null) {
            card = (View) card.getParent();
        }
        tap(card.findViewById(R.id.comments_button));
        Activity comments = launchNext();
        frames();
        // The comment screen opened from a peek makes even the vote buttons of the seeded comment
        // untappable.
        assertFalse(comments.findViewById(R.id.upvote_radio_button).isClickable());
    }

    @Test
    public void exploreJoinsPeekAndFeedsWithoutTheSchoolRowOnceACampusIsSet() {
        signIn("maya", 1);
        // Marking a campus as already set removes the My School and Add School rows.
        SessionManager.setUniversity(true);
        synchronized (server) {
            // Index 1 is Bayview; with its name cleared it is left out of the university rows.
            server.campuses.get(1).name = null;
        }
        WGMainActivity home = show(WGMainActivity.class, new Intent(app, WGMainActivity.class));
        tapTab(home, 1);
        ListView explore = (ListView) homePage(home, 1).getView().findViewById(R.id.lv1);
        // Dating and Food are maya's home feeds; the university without a name is left out.
        assertEquals(Arrays.asList(
                Arrays.asList("Invite Only", "All Schools", "Sports"), Arrays.asList("Music"),
                Arrays.asList("Featured Areas"), Arrays.asList("Northfield University"),
                Arrays.asList("Lakeshore State University"), Arrays.asList()), rows(explore));
        // The loading indicator is hidden once the explore answers are in.
        assertEquals(View.GONE, homePage(home, 1).getView().findViewById(R.id.loading).getVisibility());

        // Updated feature items take the grid's place.
        AppModel model = WGApplication.getInstance().getAppModel();
        // Keeping only the first three feature items leaves one grid row before Featured Areas.
        model.updateExplorePageFeatureItems(new ArrayList<>(model.getExplorePageFeatureItems().subList(0, 3)));
        frames();
        assertEquals(Arrays.asList(
                Arrays.asList("Invite Only", "All Schools", "Sports"), Arrays.asList("Featured Areas"),
                Arrays.asList("Northfield University"), Arrays.asList("Lakeshore State University"), Arrays.asList()),
                rows(explore));
    }

    // Home turned and left before explore's answers come, then a feature items update
    @Test
    public void homeLeftBeforeExploreAnswersTakesNeitherTheAnswersNorLaterEvents() {
        final List<LogRecord> busErrors = new ArrayList<>();
        // Guava's EventBus logs exceptions thrown by subscribers to this logger, so any record
        // caught here means a subscriber failed.
        Logger busLog = Logger.getLogger(EventBus.class.getName() + ".default");
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                busErrors.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        busLog.addHandler(handler);
        signIn("omar", 0);
        // setup takes the activity through create, start and resume, so its pages start their
        // requests.
        ActivityController<WGMainActivity> controller = Robolectric.buildActivity(WGMainActivity.class).setup();
        frames();
        // The server holds its answers while the turned home makes its pages again and is left.
        synchronized (server) {
            // Holding the server's monitor keeps it from answering while the activity is recreated
            // and then destroyed, so every answer arrives after it is gone.
            controller.recreate();
            controller.pause().stop().destroy();
        }
        settle();
        // An update event posted after the teardown must reach no subscriber of the destroyed home
        // that would fail.
        WGApplication.getInstance().getAppModel().updateExplorePageFeatureItems(new ArrayList<FeatureItem>());
        busLog.removeHandler(handler);
        assertEquals(0, busErrors.size());
    }

    // Connect school, from Add School near a campus
    @Test
    public void addSchoolNearACampusConnectsIt() {
        // With location allowed, the nearby list is shown and a tap joins at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WGMainActivity home = home("omar", 0);
        tapTab(home, 1);
        ListView explore = (ListView) homePage(home, 1).getView().findViewById(R.id.lv1);
        // Row 3 holds the single Add School cell.
        tapText(row(explore, 3), "Add School");

        WGConnectSchoolActivity connect = show(WGConnectSchoolActivity.class, opened(WGConnectSchoolActivity.class));
        ListView schools = (ListView) connect.findViewById(R.id.group_search_list_view);
        assertEquals(Arrays.asList("Northfield University", "Lakeshore State University", "Bayview College"), texts(schools));
        schools.performItemClick(row(schools, 0), 0, 0);
        settle();
        synchronized (server) {
            // Joining Northfield sets campus 1 on the server, and stores the campus flag and short
            // name in the session.
            assertEquals(1, server.userByUsername("omar").campusId);
        }
        assertTrue(SessionManager.getUniversity());
        assertEquals("Northfield", SessionManager.getUniversityName());
        assertTrue(connect.isFinishing());
    }

    @Test
    public void campusFeedWithoutACampusJoinsBySchoolEmailAndCode() {
        // No location permission: the join from nearby is refused. A campus without a name is left out.
        synchronized (server) {
            // Without location permission the list still loads, but the campus without a name is
            // left out, leaving two schools.
            server.campuses.get(1).name = null;
        }
        WGMainActivity home = home("omar", 0);
        Fragment local = homePage(home, 0);
        // The local feed's first row has a My Campus cell, which for a user without a campus opens
        // the connect-school screen.
        tapText(row(listView(subList(local, 0)), 0), "My Campus");
        Intent intent = opened(WGConnectSchoolActivity.class);
        WGConnectSchoolActivity connect = show(WGConnectSchoolActivity.class, intent);
        ListView schools = (ListView) connect.findViewById(R.id.group_search_list_view);
        assertEquals(2, schools.getCount());
        schools.performItemClick(row(schools, 0), 0, 0);
        settle();
        synchronized (server) {
            // The tap does not join; campusId stays 0 and the email check dialog opens instead.
            assertEquals(0, server.userByUsername("omar").campusId);
        }

        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        EditText email = (EditText) verify.findViewById(R.id.verify_school_email_text);
        email.setText("omar@gmail.com");
        tap(verify.findViewById(R.id.verify_school_confirm_button));
        // A non-university address is refused with a toast and the dialog stays open; the school's
        // own domain closes it and opens a second, code dialog.
        assertEquals("Please enter a valid university email", lastToast());
        email.setText("omar@northfield.edu");
        tap(verify.findViewById(R.id.verify_school_confirm_button));
        assertFalse(verify.isShowing());

        AlertDialog enter = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(verify, enter);
        assertTrue(enter.isShowing());
        String issued;
        synchronized (server) {
            // The server records each issued code with its email; the last one is the code for
            // this request.
            Model.CampusCode code = server.campusCodes.get(server.campusCodes.size() - 1);
            assertEquals("omar@northfield.edu", code.email);
            issued = code.code;
        }
        EditText codeText = (EditText) enter.findViewById(R.id.enter_code_text);
        // Picks a wrong code that surely differs from the issued one.
        codeText.setText(issued.equals("123456") ? "654321" : "123456");
        tap(enter.findViewById(R.id.enter_code_confirm_button));
        assertEquals("Incorrect verification token", lastToast());
        codeText.setText(issued);
        // The right code joins the campus and marks it verified on the server.
        tap(enter.findViewById(R.id.enter_code_confirm_button));
        synchronized (server) {
            assertEquals(1, server.userByUsername("omar").campusId);
            assertTrue(server.userByUsername("omar").verifiedCampus);
        }
        assertEquals("Northfield", SessionManager.getUniversityName());
        assertTrue(connect.isFinishing());

        // Back on the feed, the campus feed opens in place.
        shadowOf(home).receiveResult(intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        frames();
        assertEquals(Arrays.asList(501, 502), pollIds(listView(subList(local, 0))));
        assertEquals("My Campus", ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle().toString());
    }

    // Connect school, left before the answer comes
    @Test
    public void schoolListLeftBeforeTheAnswerStillConnects() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn("omar", 0);
        ActivityController<WGConnectSchoolActivity> controller = Robolectric.buildActivity(WGConnectSchoolActivity.class).setup();
        ListView schools = (ListView) controller.get().findViewById(R.id.group_search_list_view);
        View northfield = row(schools, 0);
        synchronized (server) {
            // The tap's request and the teardown both happen while the server is held, so the
            // answer comes after the activity is destroyed and must still join.
            schools.performItemClick(northfield, 0, 0);
            controller.pause().stop().destroy();
        }
        settle();
        synchronized (server) {
            assertEquals(1, server.userByUsername("omar").campusId);
        }
        assertEquals("Northfield", SessionManager.getUniversityName());
    }

    // Select feeds
    @Test
    public void selectFeedsListsTheFourFeedsSaveIsConsumedAndUpCloses() {
        signIn("maya", 1);
        WGSelectFeedsActivity select = show(WGSelectFeedsActivity.class, new Intent(app, WGSelectFeedsActivity.class));
        assertEquals(Arrays.asList("Local", "Trending", "LGBTQ", "March Madness"), texts(select.findViewById(R.id.list)));
        // Save reports the item as handled but leaves the screen open, while Up closes it.
        assertTrue(shadowOf(select).clickMenuItem(R.id.action_save));
        assertFalse(select.isFinishing());
        assertTrue(shadowOf(select).clickMenuItem(android.R.id.home));
        assertTrue(select.isFinishing());
    }

    /** The texts of each row of the list, in order. */
    private List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // Each row's texts come from texts on the row view at that position, in list order.
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    /** The one activity of this type the app started since the last look. */
    private Intent opened(Class<?> type) {
        // started returns the intents started since it was last called, so exactly one must be
        // there.
        List<Intent> intents = started();
        assertEquals(intents.toString(), 1, intents.size());
        assertEquals(type.getName(), intents.get(0).getComponent().getClassName());
        return intents.get(0);
    }

    private static WGPollListModelBase model(Intent intent) {
        // The poll list's model travels in the intent as a serializable extra.
        return (WGPollListModelBase) intent.getSerializableExtra(WGPollListActivity.EXTRA_MODEL);
    }

    private int votesOf(int userId) {
        int n = 0;
        // Callers hold the server's monitor while this walks its vote list.
        for (Model.Vote vote : server.votes) {
            n += vote.userId == userId ? 1 : 0;
        }
        return n;
    }
}
