/*
 * Follows deep links and the daily phone check step by step: each test launches an activity, reads
 * the intents it started, then launches those by hand, because under Robolectric a started
 * activity is only recorded. startedFor picks a started intent by class and fails if there are
 * two, so "opens once" claims are checked here. A returning user gets the linked feed or poll at
 * once, while a first-time user goes through onboarding and signup before home opens the queued
 * poll. Phone verification is checked both on screen and in the server's user record.
 */
package com.elraria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGMainActivity;
import com.elraria.elraria.WGOnboardingActivity;
import com.elraria.elraria.WGOnboardingTutorialActivity;
import com.elraria.elraria.WGPhoneVerificationActivity;
import com.elraria.elraria.WGPollListActivity;
import com.elraria.elraria.WGSharedPollActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links and phone verification. */
public class LinksTest extends ScreenTestBase {

    /** The one started intent for that activity, or null. */
    private static Intent startedFor(List<Intent> intents, Class<?> type) {
        // Intents with no component are skipped; any second match for the class fails the
        // assertion.
        Intent found = null;
        for (Intent i : intents) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                assertNull("started twice: " + type.getSimpleName(), found);
                found = i;
            }
        }
        return found;
    }

    private Intent mainWithLink(String link) {
        // The link travels as the intent's data URI, with no action set.
        return new Intent(app, WGMainActivity.class).setData(Uri.parse(link));
    }

    @Test
    public void deepLinkOpensPollOrFeedForReturningUser() {
        signIn("maya", 1);
        // A feed link on a fresh start opens that feed's polls once home has its feeds.
        launch(WGMainActivity.class, mainWithLink("elraria://open?feedID=10"));
        // feedID 10 is the Sports feed, whose title the launched list screen must show.
        Intent feed = startedFor(started(), WGPollListActivity.class);
        assertNotNull(feed);
        assertEquals("Sports", launch(WGPollListActivity.class, feed).getTitle().toString());

        // The link the share button makes for poll 108.
        Activity shared = launch(WGSharedPollActivity.class,
                new Intent(app, WGSharedPollActivity.class).putExtra("pollID", "108"));
        ListView list = shared.findViewById(R.id.shared_poll_list);
        // The share button starts a chooser wrapping a text intent; the link is the text's last
        // line, after its final newline.
        tap(list.getChildAt(0).findViewById(R.id.share_button));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.lastIndexOf('\n') + 1);

        // Opening the app with that link opens the poll.
        launch(WGMainActivity.class, mainWithLink(link));
        // Launching home with that shared link must start the shared poll screen for poll 108.
        Intent poll = startedFor(started(), WGSharedPollActivity.class);
        assertNotNull(poll);
        assertEquals("108", poll.getStringExtra("pollID"));
        Activity opened = launch(WGSharedPollActivity.class, poll);
        assertTrue(screen(opened), screen(opened).contains("Cats or dogs?"));
    }

    @Test
    public void deepLinkForFirstTimeUserWaitsForSignup() {
        // Fresh install: the poll is queued and onboarding shown instead.
        Activity main = launch(WGMainActivity.class, mainWithLink("elraria://open?pollID=102"));
        // With no session, home finishes at once and hands off to onboarding instead of opening
        // the poll.
        assertTrue(main.isFinishing());
        List<Intent> intents = started();
        assertNull(startedFor(intents, WGSharedPollActivity.class));
        Activity onboarding = launch(WGOnboardingActivity.class, startedFor(intents, WGOnboardingActivity.class));
        // Location is allowed, the splash bubble popped, the first gender row picked, and then
        // signup.
        allowPermissions(onboarding);
        tap(onboarding.findViewById(R.id.bubble_pop));
        tap(((android.view.ViewGroup) onboarding.findViewById(R.id.llayout)).getChildAt(0));
        tap(onboarding.findViewById(R.id.signup_button));

        // Arriving by link, orientation completes the login at once and home opens the poll.
        Activity tutorial = launch(WGOnboardingTutorialActivity.class,
                startedFor(started(), WGOnboardingTutorialActivity.class));
        // The tutorial finishes at once and the session is logged in, with no subscriptions
        // needed.
        assertTrue(tutorial.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        Activity home = launch(WGMainActivity.class, startedFor(started(), WGMainActivity.class));
        // Home finishes after starting the queued poll.
        assertTrue(home.isFinishing());
        Intent poll = startedFor(started(), WGSharedPollActivity.class);
        assertNotNull(poll);
        assertEquals("102", poll.getStringExtra("pollID"));
        Activity opened = launch(WGSharedPollActivity.class, poll);
        assertTrue(screen(opened), screen(opened).contains("Pineapple on pizza?"));
        // The queue was read and cleared.
        assertNull(SessionManager.getBrancQueue());
    }

    @Test
    public void verifyPhone() {
        signIn("maya", 1);
        // Home opens the phone check once that day, not twice.
        launch(WGMainActivity.class);
        // Exactly one phone check is started on the first home launch.
        Intent ask = startedFor(started(), WGPhoneVerificationActivity.class);
        assertNotNull(ask);
        // A second launch the same day starts no check.
        launch(WGMainActivity.class);
        assertNull(startedFor(started(), WGPhoneVerificationActivity.class));

        // Later: closes.
        Activity verify = launch(WGPhoneVerificationActivity.class, ask);
        // Later only closes the screen and stores no number.
        tap(verify.findViewById(R.id.auth_later_button));
        assertTrue(verify.isFinishing());
        assertFalse(SessionManager.getInstance().hasPhoneNumber());

        // Verify: the number is stored and sent.
        verify = launch(WGPhoneVerificationActivity.class, ask);
        // enterPhoneNumber fills the dialog the auth button opens; settle lets the request finish
        // before the stored number and the server's copy are compared.
        tap(verify.findViewById(R.id.auth_button));
        OnboardingTest.enterPhoneNumber("+15555550777");
        settle();
        assertTrue(verify.isFinishing());
        assertTrue(SessionManager.getInstance().hasPhoneNumber());
        assertEquals("+15555550777", SessionManager.getInstance().getUserPhoneNumber());
        synchronized (server) {
            assertEquals("+15555550777", server.userByUsername("maya").phoneNumber);
        }
    }
}
