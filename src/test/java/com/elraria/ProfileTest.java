/*
 * Robolectric tests of the Activity (notifications) tab, the Me profile page and Settings, run on
 * a tall screen. notify seeds server notifications under the server lock, rows reads the shown
 * rows of the list holding a text, and pull starts a list's refresh by calling
 * SwipeRefreshLayout's private mListener through reflection, with no touch gesture. The tests
 * check the views, the local Realm store of Notifications, SessionManager state, the "Answers" log
 * lines, and the stub server's messages and user flags.
 */
package com.elraria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGContactUsActivity;
import com.elraria.elraria.WGSettingsActivity;
import com.elraria.fragments.WGMyElrariaFragment;
import com.elraria.models.Notifications;
import com.elraria.stubserver.Model;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity, Me and Settings. A tall screen, so the lists' rows are laid out. */
@Config(qualifiers = "h1600dp")
public class ProfileTest extends CardTestBase {

    /**
     * A row shows a notification's title, a space, then its body in quotes, as in notify(2,
     * "Someone voted on your poll", "Would you go to a party alone?", ...).
     */
    private static final String VOTED = "Someone voted on your poll \"Would you go to a party alone?\"";
    private static final String COMMENTED = "New comment on your poll: \"Socks are fine.\"";

    /** A notification for lena, made minutes ago, as the server makes them. */
    private void notify(int id, String title, String body, int pollId, int minutesAgo) {
        synchronized (server) {
            Model.Notification n = new Model.Notification();
            n.id = id;
            n.userId = server.userByUsername("lena").id;
            n.title = title;
            n.body = body;
            n.emoji = "!";
            // The L makes the product a long; 30 minutes is 1,800,000 ms earlier.
            n.created = System.currentTimeMillis() - minutesAgo * 60000L;
            n.pollId = pollId;
            n.feedId = 1;
            server.notifications.add(n);
        }
    }

    /** The shown rows of the list that holds the view with this text. */
    private static List<String> rows(Activity home, String text) {
        return texts(listOf(text(root(home), text)));
    }

    /** Pulls the list that shows this text down, as the user does to refresh it. */
    private void pull(Activity home, String text) throws Exception {
        View view = text(root(home), text);
        // Walks up from the text to the nearest SwipeRefreshLayout that wraps its list.
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        // Lets the reload finish and the list redraw before the caller reads rows.
        settle();
        frames();
    }

    // Activity
    @Test
    public void activityListsNotificationsNewestFirstAndATapOpensThePoll() {
        notify(1, "New comment on your poll:", "Socks are fine.", 104, 30);
        notify(2, "Someone voted on your poll", "Would you go to a party alone?", 110, 2);
        // A notification sent without its date fails to parse: it is skipped, the rest are kept.
        notify(3, "Someone voted on your poll", "Is cereal soup?", 104, 0);
        synchronized (server) {
            // Clears the date after the notification is added, so it reaches the app without one.
            server.notifications.get(2).created = 0;
        }
        // The pager may mark the tab visible before its view exists.
        new WGMyElrariaFragment().setUserVisibleHint(true);
        Activity home = home("lena", 1);
        List<String> rows = rows(home, VOTED);
        // Notification 2, made 2 minutes ago, is listed above notification 1, made 30 minutes ago.
        assertTrue(rows.toString(), rows.indexOf(VOTED) < rows.indexOf(COMMENTED));
        // The dateless notification is never written to the local store.
        assertNull(Realm.getInstance(app).where(Notifications.class).equalTo("id", 3).findFirst());

        View row = text(root(home), VOTED);
        // Climbs from the text to the row's relative_layout container so the tap reaches the row
        // itself.
        while (row.getId() != R.id.relative_layout) {
            row = (View) row.getParent();
        }
        tap(row);
        Notifications stored = Realm.getInstance(app).where(Notifications.class).equalTo("id", 2).findFirst();
        // The tap marks the stored notification as clicked.
        assertTrue(stored.isClicked());
        Intent open = shadowOf(app).getNextStartedActivity();
        // The poll id goes in the intent as a string.
        assertEquals("110", open.getStringExtra("pollID"));
        Activity poll = launch(com.elraria.elraria.WGSharedPollActivity.class, open);
        frames();
        card(root(poll), "Would you go to a party alone?");
    }

    // An empty store shows the placeholder row; once notifications come, refreshing replaces it,
    // and refreshing twice keeps one row per notification; a tapped row turns white (read).
    @Test
    public void placeholderUntilNotificationsAndOneRowEach() throws Exception {
        Activity home = home("lena", 1);
        text(root(home), "No notifications to show. Try posting a poll or comment!");

        notify(1, "New comment on your poll:", "Socks are fine.", 104, 30);
        notify(2, "Someone voted on your poll", "Would you go to a party alone?", 110, 2);
        // The first pull is found through the placeholder, the second through a real row.
        pull(home, "No notifications to show. Try posting a poll or comment!");
        pull(home, VOTED);
        List<String> rows = rows(home, VOTED);
        assertFalse(rows.contains("No notifications to show. Try posting a poll or comment!"));
        // Two refreshes still give one row per notification, and the store holds exactly two.
        assertEquals(1, rows.stream().filter(VOTED::equals).count());
        assertEquals(1, rows.stream().filter(COMMENTED::equals).count());
        assertEquals(2, Realm.getInstance(app).where(Notifications.class).findAll().size());

        View row = text(root(home), COMMENTED);
        while (row.getId() != R.id.relative_layout) {
            row = (View) row.getParent();
        }
        // An unread row has the light purple background.
        assertEquals(app.getResources().getColor(R.color.light_purple_notifs), ((ColorDrawable) row.getBackground()).getColor());
        tap(row);
        frames();
        row = text(root(home), COMMENTED);
        while (row.getId() != R.id.relative_layout) {
            row = (View) row.getParent();
        }
        // Row looked up again after the redraw; once tapped it is white.
        assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
    }

    // Me; a stored lower rank is logged as one rank-up to the profile's rank.
    @Test
    public void meShowsRankPointsCountsAndSwitchesLists() {
        // Stores a lower rank before the profile loads.
        SessionManager.setUserRank("BASIC");
        Activity home = home("alex", 0);
        tapText(root(home), "Me");
        ListView profile = listOf(text(root(home), "My polls"));
        // Loading the profile stores alex's rank, PLEDGE, and logs a single RANK_UP under the
        // "Answers" tag.
        assertEquals("PLEDGE", SessionManager.getUserRank());
        assertEquals(Collections.singletonList("custom RANK_UP {RANK=PLEDGE}"), ShadowLog.getLogsForTag("Answers").stream()
                .map(item -> item.msg).filter(msg -> msg.contains("RANK_UP")).collect(Collectors.toList()));
        List<String> shown = texts(profile);
        // Each count shows its number, a newline, then a label; the label is singular for one
        // comment.
        assertTrue(shown.toString(), shown.contains("800\nPoints"));
        assertTrue(shown.contains("3\nPolls"));
        assertTrue(shown.contains("1\nComment"));
        card(profile, "Should college be free?");
        card(profile, "Headphones or speakers?");
        // My polls lists alex's own polls and not a poll he only commented on.
        assertTrue(all(profile, "Pineapple on pizza?").isEmpty());

        tapText(profile, "Commented");
        frames();
        card(profile, "Pineapple on pizza?");
        assertTrue(all(profile, "Should college be free?").isEmpty());

        // The empty text shows once the first visit has loaded the (empty) list.
        tapText(profile, "Favourites");
        frames();
        assertTrue(all(profile, "Pineapple on pizza?").isEmpty());
        // The list's grandparent is the page holding the empty text and the Make a poll button.
        View page = (View) profile.getParent().getParent();
        text(page, "No favorites. When you love a poll, give it a heart.");
        text(page, "Make a poll");

        // Tapping the rank opens a screen describing that rank.
        tapText(profile, "PLEDGE");
        Activity rank = launchNext();
        text(root(rank), "Pledge");
        text(root(rank), "Thank you, sir! May I have another?");

        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(WGSettingsActivity.class.getName(), nextStarted());
    }

    // A user with no polls sees the empty text and Make a poll at once; both go with a first poll.
    @Test
    public void emptyTextAndMakeAPollFollowTheSelectedList() {
        Activity home = home("omar", 0);
        tapText(root(home), "Me");
        frames();
        View page = (View) listOf(text(root(home), "My polls")).getParent().getParent();
        // For omar's empty My polls list, the empty text is visible at once, before any poll is
        // made.
        View empty = page.findViewById(R.id.no_activity_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        tapText(page, "Make a poll");
        Activity form = launchNext();
        ((EditText) form.findViewById(R.id.question)).setText("Early or late lunch?");
        tap(form.findViewById(R.id.finish));
        frames();
        // Finishing the form adds the new poll to the list and hides both the empty text and the
        // button.
        card(page, "Early or late lunch?");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.make_a_poll).getVisibility());
    }

    // Settings; the contact form wants a name and a message.
    @Test
    public void settingsContactFormAndDeleteAccount() {
        signIn("lena", 1);
        Activity settings = launch(WGSettingsActivity.class);
        tap(settings.findViewById(R.id.settings_contact_us));
        Activity contact = launchNext();
        assertTrue(contact instanceof WGContactUsActivity);
        EditText name = contact.findViewById(R.id.name);
        EditText message = contact.findViewById(R.id.message);
        message.setText("Love the polls.");
        tap(contact.findViewById(R.id.send));
        // A blank name is reported first, and a blank message once the name is filled.
        assertEquals("Name can't be blank!", lastToast());
        name.setText("Lena");
        message.setText("");
        tap(contact.findViewById(R.id.send));
        assertEquals("Message can't be blank!", lastToast());
        synchronized (server) {
            // Neither failed send reached the server.
            assertTrue(server.messages.isEmpty());
        }
        message.setText("Love the polls.");
        tap(contact.findViewById(R.id.send));
        assertEquals("Message sent.", lastToast());
        // A successful send closes the contact screen.
        assertTrue(contact.isFinishing());

        tap(settings.findViewById(R.id.settings_delete_account));
        frames();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // One listed reason is chosen and a second typed into the option5 field.
        tapText(dialog, "I'm worried about my privacy");
        ((EditText) dialog.findViewById(R.id.option5)).setText("Too many notifications.");
        tapInDialog("OK");
        synchronized (server) {
            // The fifth server user is the one whose id the first message must carry and whose
            // deleted flag must be set.
            Model.User lena = server.users.get(4);
            // Three messages: the contact note, then one prefixed feedback line per reason in the
            // order given.
            assertEquals(3, server.messages.size());
            assertEquals("Love the polls.", server.messages.get(0).message);
            assertEquals(lena.id, server.messages.get(0).userId);
            assertEquals("DEACTIVATION FEEDBACK (Android): I'm worried about my privacy", server.messages.get(1).message);
            assertEquals("DEACTIVATION FEEDBACK (Android): Too many notifications.", server.messages.get(2).message);
            assertTrue(lena.deleted);
        }
        // Deleting the account ends the session and opens onboarding.
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals(com.elraria.elraria.WGOnboardingActivity.class.getName(), nextStarted());
    }
}
