/*
 * Follows a new user from the first launch through the splash, the gender poll, and signup or
 * phone login, to the orientation list that completes the login. It extends AppTestBase and starts
 * with no session, so home finishes at once and onboarding comes next. Each step taps real views
 * and then reads toasts, the next started activity, SessionManager's stored fields, or the stub
 * server's users and votes under its lock. The orientation tests also drive the main looper's
 * clock directly to check a timed redraw and a load that lands while the activity is stopped.
 */
package com.elraria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGMainActivity;
import com.elraria.elraria.WGOnboardingActivity;
import com.elraria.elraria.WGOnboardingTutorialActivity;
import com.elraria.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, sign up, phone login and orientation, with their rules. */
public class OnboardingTest extends AppTestBase {

    /**
     * Fetches the session singleton afresh on each call.
     */
    private final SessionManager session() {
        return SessionManager.getInstance();
    }

    /** Onboarding as a user reaches it: launched, location allowed, splash bubble tapped. */
    private WGOnboardingActivity openOnboarding() {
        WGOnboardingActivity onboarding = launch(WGOnboardingActivity.class);
        allowPermissions(onboarding);
        tap(onboarding.findViewById(R.id.bubble_pop));
        return onboarding;
    }

    /** The gender poll's answer row for index (0 male, 1 female). */
    private static View genderRow(Activity onboarding, int index) {
        return ((ViewGroup) onboarding.findViewById(R.id.llayout)).getChildAt(index);
    }

    /** Answers the Digits stand-in's number dialog with number and OK. */
    static void enterPhoneNumber(String number) {
        // Takes the newest AlertDialog, fills its first EditText, and presses the positive button;
        // callers settle afterwards so the request can finish.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no phone number dialog", dialog);
        firstEditText(dialog.getWindow().getDecorView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search in child order; returns null when the tree holds no EditText.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launchShowsSplashThenGenderPoll() {
        Activity main = launch(WGMainActivity.class);
        // With no session, home finishes and the next activity started is onboarding.
        assertTrue(main.isFinishing());
        Activity onboarding = launchNext();
        assertTrue(onboarding instanceof WGOnboardingActivity);
        // Location must be allowed first; the splash bubble then shows while the main view stays
        // hidden.
        allowPermissions(onboarding);
        View bubble = onboarding.findViewById(R.id.bubble_pop);
        assertTrue(bubble.isShown());
        assertFalse(onboarding.findViewById(R.id.main).isShown());

        tap(bubble);
        // Tapping removes the bubble view altogether, so findViewById returns null.
        assertNull(onboarding.findViewById(R.id.bubble_pop));
        assertTrue(onboarding.findViewById(R.id.main).isShown());
        // Northfield's users: maya and lena (girls), jon (guy).
        List<String> texts = texts(onboarding.findViewById(R.id.main));
        assertTrue(texts.toString(), texts.contains("Northfield"));
        // "3" is the number of users at the school shown, seeded on the server.
        assertTrue(texts.toString(), texts.contains("3"));
        assertTrue(texts.toString(), texts.contains("What's your gender?"));
    }

    @Test
    public void signUpWithGender() {
        WGOnboardingActivity onboarding = openOnboarding();
        int usersBefore;
        synchronized (server) {
            usersBefore = server.users.size();
        }

        // Sign up with no row picked: the toast, and nothing is sent.
        int requestsBefore = server.received.get();
        tap(onboarding.findViewById(R.id.signup_button));
        assertEquals("Please select your gender first!", lastToast());
        assertEquals(requestsBefore, server.received.get());
        assertNull(nextStarted());

        // Female picked: 1 guy and 2 + 1 girls of 4.
        tap(genderRow(onboarding, 1));
        assertEquals("25%", ((TextView) genderRow(onboarding, 0).findViewById(R.id.percent)).getText().toString());
        assertEquals("75%", ((TextView) genderRow(onboarding, 1).findViewById(R.id.percent)).getText().toString());
        assertEquals("4", ((TextView) onboarding.findViewById(R.id.votes_count)).getText().toString());

        tap(onboarding.findViewById(R.id.signup_button));
        Model.User created;
        synchronized (server) {
            assertEquals(usersBefore + 1, server.users.size());
            // The created user is the last one added on the server; its gender and token must be
            // copied into the session.
            created = server.users.get(server.users.size() - 1);
        }
        assertEquals(1, created.gender);
        assertEquals(created.token, session().getToken());
        assertEquals(created.username, SessionManager.getUsername());
        assertEquals(1, SessionManager.getGender());
        // Signed up, but not logged in until orientation is completed.
        assertFalse(session().isLoggedIn());
        // The next activity started is the orientation tutorial, and onboarding finishes.
        assertEquals(WGOnboardingTutorialActivity.class.getName(), nextStarted());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void logInByPhone() {
        WGOnboardingActivity onboarding = openOnboarding();
        View signup = onboarding.findViewById(R.id.signup_button);
        View login = onboarding.findViewById(R.id.login_button);

        // A number no user has: the toast, both buttons usable again, no session.
        tap(login);
        // An unknown number shows the toast and leaves both buttons enabled, with no token stored.
        enterPhoneNumber("+15555550999");
        settle();
        assertEquals("Please sign up, your phone number is not registered with Pollbox.", lastToast());
        assertTrue(signup.isEnabled());
        assertTrue(login.isEnabled());
        assertNull(session().getToken());
        assertNull(nextStarted());

        // Lena's number: her session, then orientation.
        tap(login);
        enterPhoneNumber("+15555550105");
        settle();
        // A known number loads that user's token, name, gender and the number into the session,
        // but login completion still waits for orientation.
        assertEquals("seed-token-lena", session().getToken());
        assertEquals("lena", SessionManager.getUsername());
        assertEquals(1, SessionManager.getGender());
        assertEquals("+15555550105", session().getUserPhoneNumber());
        assertFalse(session().isLoggedIn());
        assertEquals(WGOnboardingTutorialActivity.class.getName(), nextStarted());
        assertTrue(onboarding.isFinishing());
    }

    /** The rows of the orientation list's merged adapter that are feed headers. */
    private static List<View> headers(ListAdapter adapter, ListView list) {
        // A row counts as a header when it has a subscribe view; every position is built fresh
        // with no recycled view.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.subscribe) != null) {
                out.add(row);
            }
        }
        return out;
    }

    @Test
    public void orientationListsBestPollsAndSubscriptionsCompleteTheLogin() {
        // As signup leaves the session: made, not yet completed.
        session().createLoginSession("omar", "seed-token-omar", 0);
        WGOnboardingTutorialActivity tutorial = launch(WGOnboardingTutorialActivity.class);
        ListView list = tutorial.findViewById(R.id.onboarind_poll);
        ListAdapter adapter = list.getAdapter();
        assertNotNull(adapter);

        // Each best poll under its feed's header, which shows the feed's vote count.
        List<View> headers = headers(adapter, list);
        // Five feeds with one best poll each give ten rows, each header directly followed by its
        // poll, which is why the poll row is the header's index plus 1.
        assertEquals(5, headers.size());
        assertEquals(10, adapter.getCount());
        View trending = null;
        for (View header : headers) {
            if ("Trending".equals(((TextView) header.findViewById(R.id.feed_name)).getText().toString())) {
                trending = header;
            }
        }
        assertNotNull(trending);
        // The expected count covers every server vote on a poll whose feedId is 2; the label ends
        // with a space.
        int trendingVotes = 0;
        synchronized (server) {
            for (Model.Vote v : server.votes) {
                if (server.pollById(v.pollId).feedId == 2) {
                    trendingVotes++;
                }
            }
        }
        assertEquals(trendingVotes + " votes ", ((TextView) trending.findViewById(R.id.subscribe)).getText().toString());
        String poll = String.join(" | ", texts(adapter.getView(1 + headers.indexOf(trending), null, list)));
        assertTrue(poll, poll.contains("Should college be free?"));

        // Winston's messages advance on tap.
        TextView speech = tutorial.findViewById(R.id.speech_text);
        assertEquals("Welcome Freshmeat! Here's how you play", speech.getText().toString());
        // Tapping the container moves the speech to the next message.
        tap(tutorial.findViewById(R.id.container));
        assertEquals("Vote on awesome polls from students across the US!", speech.getText().toString());

        // Subscribing moves the bar by 34 once the server confirms; unsubscribing takes it back.
        ProgressBar bar = tutorial.findViewById(R.id.progress_bar);
        // Each subscription adds 34 to the bar and an unsubscribe takes it off again; three
        // subscriptions show 100, not 3 × 34 = 102.
        tap(headers.get(0).findViewById(R.id.subscribe));
        assertEquals(34, bar.getProgress());
        tap(headers.get(0).findViewById(R.id.subscribe));
        assertEquals(0, bar.getProgress());
        tap(headers.get(0).findViewById(R.id.subscribe));
        tap(headers.get(1).findViewById(R.id.subscribe));
        assertEquals(68, bar.getProgress());
        synchronized (server) {
            assertEquals(2, server.userByUsername("omar").subscribedFeeds.size());
        }

        // Continue under 100: the toast, still not logged in.
        tap(tutorial.findViewById(R.id.continue_posting));
        assertEquals("Hold up cowboy, first subscribe to minimum 3 communities that interest you.", lastToast());
        assertFalse(session().isLoggedIn());
        assertNull(nextStarted());

        tap(headers.get(2).findViewById(R.id.subscribe));
        assertEquals(100, bar.getProgress());
        assertTrue(tutorial.findViewById(R.id.continue_posting).isShown());
        // At 100, continue completes the login and opens home with the post-poll popup extra set.
        tap(tutorial.findViewById(R.id.continue_posting));
        assertTrue(session().isLoggedIn());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WGMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showWinstonPopUPForPostPoll", false));
    }

    @Test
    public void orientationLoadedWhileInBackgroundShowsOnReturn() {
        // The best polls arrive after the user has left the screen; back on it, they are shown.
        session().createLoginSession("omar", "seed-token-omar", 0);
        ActivityController<WGOnboardingTutorialActivity> controller;
        // The activity is created and stopped while the test holds the server lock, so the
        // best-polls answer comes only after the stop, when settle lets it arrive.
        synchronized (server) {
            controller = Robolectric.buildActivity(WGOnboardingTutorialActivity.class).create().start().resume();
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        settle();
        controller.start().resume();
        // Running the main looper applies the held result after resume, so the list gets its
        // adapter and the first message.
        shadowOf(getMainLooper()).idle();
        assertNotNull(((ListView) controller.get().findViewById(R.id.onboarind_poll)).getAdapter());
        assertEquals("Welcome Freshmeat! Here's how you play",
                ((TextView) controller.get().findViewById(R.id.speech_text)).getText().toString());
    }

    @Test
    public void orientationVoteRedrawsListHalfASecondLater() {
        // A vote on a listed poll redraws the list with its results 500 ms later.
        session().createLoginSession("omar", "seed-token-omar", 0);
        WGOnboardingTutorialActivity tutorial = launch(WGOnboardingTutorialActivity.class);
        ListView list = tutorial.findViewById(R.id.onboarind_poll);
        // The redraws that the list's own loading asked for are done first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        final int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Position 1 is the first poll row, under the first header; subtracting the first visible
        // position turns it into a child index.
        ViewGroup options = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.llayout);
        options.getChildAt(0).performClick();
        // 250 ms after the vote nothing has redrawn; after 300 ms more, 550 ms in all, the 500 ms
        // delay has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, redraws[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(redraws[0] > 0);
        // Once the vote request settles, the redrawn row shows percentages.
        settle();
        shadowOf(getMainLooper()).idle();
        View redrawn = list.getChildAt(1 - list.getFirstVisiblePosition());
        String shown = String.join(" | ", texts(redrawn));
        assertTrue(shown, shown.contains("%"));
    }
}
