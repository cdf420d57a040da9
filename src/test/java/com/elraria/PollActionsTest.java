/*
 * Robolectric tests that act on poll cards (vote, swipe, favourite, recycle, share, remove) in the
 * home feed and on the shared-poll screen, then check both what the card shows and what the stub
 * server's model holds. Every read or write of the server model happens inside
 * synchronized(server), the same lock each helper and assertion takes. crowd seeds a poll's votes
 * and must run before home() so the feed loads those counts. order rewrites the app's own copy of
 * a poll's JSON. votesOf, paws and swipe read or drive single answer rows.
 */
package com.elraria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elraria.elraria.R;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGSharedPollActivity;
import com.elraria.stubserver.Model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does to a poll card. */
public class PollActionsTest extends CardTestBase {

    /**
     * The question text is used both to find the card and to check its header, which gains a
     * "Guys: " or "Girls: " prefix while a breakdown is shown.
     */
    private static final String STUDY = "Best study spot on campus?";

    private Activity home() {
        // Opens the feed as lena, the user whose votes, karma and hidden polls the tests below
        // read back from the server.
        return home("lena", 1);
    }

    /** Votes of the user on the poll on the server, as "option" per vote. */
    private String votesOf(String username, int pollId) {
        // Appends each matching vote's option index in server list order, so "" means no vote, "0"
        // one vote for the first option, and a second vote would add a second digit.
        StringBuilder out = new StringBuilder();
        synchronized (server) {
            int userId = server.userByUsername(username).id;
            for (Model.Vote v : server.votes) {
                if (v.pollId == pollId && v.userId == userId) out.append(v.option);
            }
        }
        return out.toString();
    }


    // Vote
    @Test
    public void voteShowsPercentagesReachesServerAndCyclesFilters() {
        Activity home = home();
        View card = card(root(home), STUDY);
        // Before the vote the banner shows the crowd total: 11 + 11 + 3 + 4 = 29.
        assertEquals("29", textOf(card, R.id.banner_text_1));

        // A tap on an option of an unanswered poll casts the vote.
        tap(option(card, "Library"));
        // Counts 11, 11, 3, 4 and the new vote for Library: 12, 11, 3, 4 of 30.
        assertEquals(Arrays.asList("40%", "37%", "10%", "13%"), percents(card));
        // The banner counts the new vote, 29 + 1 = 30, and each share is rounded: 11 of 30 is
        // 36.7, shown as 37%.
        assertEquals("30", textOf(card, R.id.banner_text_1));
        // Library is stored as option index 0.
        assertEquals("0", votesOf("lena", 101));
        // Voting changes lena's karma on the server, and the points badge on the home screen shows
        // the same 13.
        synchronized (server) {
            assertEquals(13, server.userByUsername("lena").karma);
        }
        assertEquals("13\nPoints", textOf(root(home), R.id.points));

        // Later taps cycle the breakdowns: guys (4, 6, 2, 1 of 13), girls, then all again.
        tap(option(card, "Coffee shop"));
        // On an answered poll a tap casts no vote; it switches the card to the guys breakdown.
        assertEquals("Guys: " + STUDY, textOf(card, R.id.text_question));
        // Guys' counts 4, 6, 2, 1 of 13 give 30.8, 46.2, 15.4 and 7.7, rounded to 31, 46, 15 and
        // 8.
        assertEquals(Arrays.asList("31%", "46%", "15%", "8%"), percents(card));
        tap(option(card, "Coffee shop"));
        assertEquals("Girls: " + STUDY, textOf(card, R.id.text_question));
        tap(option(card, "Coffee shop"));
        // The third tap after the vote leaves the girls breakdown and returns to all votes.
        assertEquals(STUDY, textOf(card, R.id.text_question));
        assertEquals(Arrays.asList("40%", "37%", "10%", "13%"), percents(card));
        assertEquals("no second vote", "0", votesOf("lena", 101));
    }

    /** Whether each answer row of a card shows the paw, top to bottom. */
    private static List<Boolean> paws(View card) {
        List<Boolean> out = new ArrayList<>();
        ViewGroup answers = card.findViewById(R.id.llayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // A row counts as showing the paw only when its image is VISIBLE; INVISIBLE and GONE
            // both read as false.
            out.add(answers.getChildAt(i).findViewById(R.id.image).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    /** Stores the poll's option_ordering in the app, or leaves it out for null, and lets the list redraw. */
    private void order(String pollId, String ordering) throws Exception {
        JSONObject poll = WGApplication.getInstance().getAppModel().getPollObject(pollId);
        // Removing first means a null ordering leaves the poll with no option_ordering key, not a
        // stale one.
        poll.remove("option_ordering");
        if (ordering != null) {
            // The array lists option indexes in display order, so "[1, 2, 3, 0]" puts option 0,
            // Library, in the last row.
            poll.put("option_ordering", new JSONArray(ordering));
        }
        // Saved back into the app model so the list draws from the changed poll.
        WGApplication.getInstance().getAppModel().savePollObject(poll);
        frames();
    }

    // Rows in the poll's own order: the new vote, the breakdowns and the paw follow each option's
    // row; a poll without an ordering lists its options as they come.
    @Test
    @Config(qualifiers = "h1200dp")
    public void votesAndBreakdownsFollowTheOptionOrdering() throws Exception {
        Activity home = home();
        // Poll 101 gets a custom order; poll 102 has any ordering removed so its options stay in
        // their given order.
        order("101", "[1, 2, 3, 0]");
        order("102", null);
        View card = card(root(home), STUDY);
        tap(option(card, "Library"));
        // Coffee shop, Dorm room, Outside, Library: 11, 3, 4 and 12 of 30.
        assertEquals(Arrays.asList("37%", "10%", "13%", "40%"), percents(card));
        // The paw follows Library to the last row.
        assertEquals(Arrays.asList(false, false, false, true), paws(card));
        // The vote is stored under Library's own option index, 0, not under its row position.
        assertEquals("0", votesOf("lena", 101));
        tap(option(card, "Library"));
        // The guys breakdown in display order: 6, 2, 1 and 4 of 13 give 46%, 15%, 8% and 31%.
        assertEquals(Arrays.asList("46%", "15%", "8%", "31%"), percents(card));
        assertEquals(Arrays.asList(false, false, false, true), paws(card));
        tap(option(card, "Library"));
        // These two taps go through the girls breakdown and back to all votes.
        tap(option(card, "Library"));
        assertEquals(STUDY, textOf(card, R.id.text_question));
        assertEquals(Arrays.asList(false, false, false, true), paws(card));

        View pizza = card(root(home), "Pineapple on pizza?");
        tap(option(pizza, "No"));
        // 17 and 18 of 35 give 48.6 and 51.4, rounded to 49% and 51%.
        assertEquals(Arrays.asList("49%", "51%"), percents(pizza));
        tap(option(pizza, "No"));
        assertEquals(Arrays.asList("60%", "40%"), percents(pizza));
        frames();
        // A card looked up again after the list redraws shows all votes, not the breakdown chosen
        // before.
        assertEquals(Arrays.asList("49%", "51%"), percents(card(root(home), "Pineapple on pizza?")));
    }

    /** A finger's horizontal swipe across the row, dx pixels long. */
    private static void swipe(View row, int dx) {
        long t = SystemClock.uptimeMillis();
        // A right swipe starts at x 50; a left swipe starts at 50 - dx, so a -300 swipe runs from
        // 350 down to 50.
        float x = dx > 0 ? 50 : 50 - dx;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The move is halfway along, 20 ms after the down event; the up comes at 40 ms at the full
        // distance.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2f, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // Runs the work queued on the main looper so the card has changed before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Swipes and taps on the breakdowns only move through them, back from the first one to all
    // votes; a second quick tap on an unanswered poll sends no second vote.
    @Test
    @Config(qualifiers = "h1200dp")
    public void breakdownRowsCycleAndQuickTapsVoteOnce() {
        Activity home = home();
        View card = card(root(home), STUDY);
        // A left swipe on an unanswered poll opens the guys breakdown without voting.
        swipe(option(card, "Library"), -300);
        assertEquals("Guys: " + STUDY, textOf(card, R.id.text_question));
        tap(option(card, "Library"));
        assertEquals("Girls: " + STUDY, textOf(card, R.id.text_question));
        // Moving through breakdowns by swipe or tap cast no vote.
        assertEquals("", votesOf("lena", 101));
        tap(option(card, "Library"));
        // A right swipe lands on the guys breakdown, and a further right swipe from there returns
        // to all votes.
        swipe(option(card, "Library"), 300);
        assertEquals("Guys: " + STUDY, textOf(card, R.id.text_question));
        swipe(option(card, "Library"), 300);
        assertEquals(STUDY, textOf(card, R.id.text_question));
        assertEquals(4, percents(card).size());

        View pizza = card(root(home), "Pineapple on pizza?");
        // Both clicks are made before anything settles, so the second lands before the first
        // vote's result is handled.
        option(pizza, "Yes").performClick();
        option(pizza, "No").performClick();
        settle();
        assertEquals("Guys: Pineapple on pizza?", textOf(pizza, R.id.text_question));
        // Only the first click, on Yes (option 0), reached the server as a vote.
        assertEquals("0", votesOf("lena", 102));
    }

    /** Replaces a poll's crowd votes on the server with these counts per option. */
    private void crowd(int pollId, int... counts) {
        synchronized (server) {
            // All votes on the poll are dropped first, lena's included, so the counts given are
            // the whole crowd.
            server.votes.removeIf(v -> v.pollId == pollId);
            for (int option = 0; option < counts.length; option++) {
                for (int i = 0; i < counts[option]; i++) {
                    Model.Vote v = new Model.Vote();
                    v.pollId = pollId;
                    // Genders alternate within each option, so 500 votes split 250 and 250 and 499
                    // split 250 and 249.
                    v.gender = i % 2;
                    v.option = option;
                    server.votes.add(v);
                }
            }
        }
    }

    // Compact vote counts (plain under 1000, else one decimal rounded half up and "k", no ".0")
    // and rounded percentages, counting the new vote.
    @Test
    @Config(qualifiers = "h1200dp")
    public void compactVoteCountsAndRoundedPercentages() {
        // Seeded before home() so the feed loads these counts.
        crowd(101, 500, 499, 0, 0);
        crowd(102, 416, 833);
        Activity home = home();
        View study = card(root(home), STUDY);
        View pizza = card(root(home), "Pineapple on pizza?");
        assertEquals("999", textOf(study, R.id.banner_text_1));
        // 416 + 833 = 1249 votes, 1.249k, shown as 1.2k.
        assertEquals("1.2k", textOf(pizza, R.id.banner_text_1));

        tap(option(study, "Library"));
        // 999 + 1 = 1000, shown as 1k with no ".0".
        assertEquals("1k", textOf(study, R.id.banner_text_1));
        // 501 and 499 of 1000 are 50.1 and 49.9, both shown as 50%.
        assertEquals(Arrays.asList("50%", "50%", "0%", "0%"), percents(study));
        tap(option(pizza, "Yes"));
        // 1250 votes is 1.25k, rounded half up to 1.3k.
        assertEquals("1.3k", textOf(pizza, R.id.banner_text_1));
        // 417 and 833 of 1250 are 33.4 and 66.6, shown as 33% and 67%.
        assertEquals(Arrays.asList("33%", "67%"), percents(pizza));
    }

    // Favourite
    @Test
    public void favouriteTogglesCountServerAndMyFavourites() {
        Activity home = home();
        // The list that holds the card is the local feed, used again after each toggle.
        ListView local = listOf(card(root(home), STUDY));
        tap(card(local, STUDY).findViewById(R.id.favorite_radio_button));
        assertEquals("1", textOf(card(local, STUDY), R.id.favorites));
        synchronized (server) {
            assertEquals(1, server.favorites.size());
            assertEquals(101, server.favorites.get(0).pollId);
            assertEquals(server.userByUsername("lena").id, server.favorites.get(0).userId);
        }
        // The profile list is found through its "Favourites" tab text, and the tap switches it to
        // favourites.
        ListView profile = listOf(text(root(home), "Favourites"));
        tap(text(profile, "Favourites"));
        frames();
        // Looked up only to show the favourited poll is listed there.
        card(profile, STUDY);

        tap(card(local, STUDY).findViewById(R.id.favorite_radio_button));
        frames();
        assertEquals("0", textOf(card(local, STUDY), R.id.favorites));
        synchronized (server) {
            assertTrue(server.favorites.isEmpty());
        }
        // Un-favouriting clears the server row and takes the poll off the favourites list.
        assertTrue(all(profile, STUDY).isEmpty());
    }

    // Recycle
    @Test
    public void recycleAsksThePollAgainInTheLocalFeed() {
        Activity home = home();
        ListView local = listOf(card(root(home), STUDY));
        tap(card(local, STUDY).findViewById(R.id.recycle_radio_button));
        tapInDialog("Cancel");
        // Cancelling the confirm dialog leaves the toggle usable.
        assertTrue(card(local, STUDY).findViewById(R.id.recycle_radio_button).isEnabled());
        tap(card(local, STUDY).findViewById(R.id.recycle_radio_button));
        tapInDialog("Ok");
        frames();
        assertEquals("1", textOf(card(local, STUDY), R.id.recycles));
        synchronized (server) {
            assertEquals(1, server.recycles.size());
            // Confirming makes a server copy of the poll in feed 1 that points back to poll 101.
            Model.Poll copy = server.pollById(server.recycles.get(0).newPollId);
            assertEquals(STUDY, copy.question);
            assertEquals(1, copy.feedId);
            assertEquals(101, copy.recycledFrom);
        }
    }

    // Recycling what someone already asked from this place: the toast, the toggle off, no copy.
    @Test
    public void recyclingTwiceShowsTheToast() {
        synchronized (server) {
            // An earlier recycle of poll 101 by another user, seeded before the feed loads.
            Model.Recycle earlier = new Model.Recycle();
            earlier.pollId = 101;
            earlier.rootId = 101;
            earlier.userId = server.userByUsername("jon").id;
            earlier.place = "42.360,-71.059";
            server.recycles.add(earlier);
        }
        Activity home = home();
        View toggle = card(root(home), STUDY).findViewById(R.id.recycle_radio_button);
        tap(toggle);
        tapInDialog("Ok");
        assertEquals("Someone may have already asked that poll in your area.", lastToast());
        assertFalse(((android.widget.ToggleButton) toggle).isChecked());
        assertTrue(toggle.isEnabled());
        synchronized (server) {
            // Only the seeded recycle remains, so no copy was made.
            assertEquals(1, server.recycles.size());
        }
    }

    // Share
    @Test
    public void shareStartsAChooserWithQuestionAndLink() {
        Activity home = home();
        tap(card(root(home), STUDY).findViewById(R.id.share_button));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose text carries the question and a link
        // naming the poll.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Elraria poll: " + STUDY + ".\nelraria://open?"));
        assertTrue(text, text.contains("pollID=101"));
    }

    // Remove
    @Test
    public void removeTakesThePollOutOfTheList() {
        Activity home = home();
        ListView local = listOf(card(root(home), STUDY));
        tap(card(local, STUDY).findViewById(R.id.remove));
        frames();
        assertTrue(all(local, STUDY).isEmpty());
        synchronized (server) {
            assertTrue(server.userByUsername("lena").hiddenPolls.contains(101));
        }
    }

    // Shared poll
    @Test
    public void sharedPollIsShownAndVotable() {
        // Signs in without the home screen and opens the shared-poll screen with the poll id
        // passed as a string.
        signIn("lena", 1);
        Intent intent = new Intent(app, WGSharedPollActivity.class).putExtra("pollID", "102");
        Activity shared = launch(WGSharedPollActivity.class, intent);
        frames();
        View card = card(root(shared), "Pineapple on pizza?");
        tap(option(card, "No"));
        // 17 and 17 before, 17 and 18 after.
        assertEquals(Arrays.asList("49%", "51%"), percents(card));
        // lena's single vote is for No, option 1.
        assertEquals("1", votesOf("lena", 102));
    }
}
