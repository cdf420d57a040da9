/*
 * Drives a poll's comment screen in Robolectric against the stub server. Each test signs in a seed
 * user through home and opens a poll's comments by tapping the comment count on its card. It then
 * acts on comment rows found by their shown text. It checks both the views and the server's stored
 * lists, and reads those lists while holding the server's monitor. The sent and deleteSent helpers
 * let the server answer without the reply being handled, so the order of several replies can be
 * checked. The last test calls the static changeTopComment directly on the adapter's shared data
 * list.
 */
package com.elraria;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elraria.adapters.WGCommentAdapter;
import com.elraria.elraria.R;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGCommentActivity;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.WGComment;
import com.elraria.models.WGUser;
import com.elraria.stubserver.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Comments and their rules. A tall screen, so every comment row is laid out. */
@Config(qualifiers = "h1200dp")
public class CommentsTest extends CardTestBase {

    /**
     * The question of a seeded poll and three of its seeded comment texts; cards and rows are
     * found by exact text, so these must match the seed data word for word.
     */
    private static final String STUDY = "Best study spot on campus?";
    private static final String THIRD_FLOOR = "The third floor of the library is unbeatable.";
    private static final String COFFEE = "Coffee shop, if you can get a table.";
    private static final String OUTSIDE = "Outside when it's warm!";

    /** Opens the comments of a poll from its card's comment count, as the user does. */
    private Activity comments(Activity home, String question) {
        // card matches a poll card whose question text ends with the given question, so a prefix
        // shown before the question does not stop the match.
        tap(card(root(home), question).findViewById(R.id.comments_button));
        Activity comments = launchNext();
        // Runs pending UI work so the loaded comment rows exist before callers search them by
        // text.
        frames();
        return comments;
    }

    /** The tappable row of the comment with this text. */
    private static View row(Activity comments, String text) {
        // text fails the test if no shown view has this text; climbing from it to the
        // comment_layout ancestor gives the view that takes the row tap and holds the vote buttons
        // and count.
        View view = text(root(comments), text);
        while (view.getId() != R.id.comment_layout) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Fills the comment box and taps post; frames lets the reply be handled, so callers can check
     * the toast and the rows right after.
     */
    private void post(Activity comments, String text) {
        ((EditText) comments.findViewById(R.id.comment_text)).setText(text);
        tap(comments.findViewById(R.id.post_comment));
        frames();
    }

    private boolean shows(Activity comments, int drawable) {
        // On this screen the action_new_poll button carries the trash or flag icon.
        ImageButton flag = comments.findViewById(R.id.action_new_poll);
        // Drawables loaded from one resource are separate objects, so the check compares their
        // constant states instead of the drawables.
        return flag.getDrawable().getConstantState().equals(comments.getResources().getDrawable(drawable).getConstantState());
    }

    // Comments
    @Test
    public void commentsAreListedPostedVotedDeletedAndReported() {
        Activity home = home("alex", 0);
        Activity comments = comments(home, STUDY);
        text(root(comments), THIRD_FLOOR);
        text(root(comments), COFFEE);
        int before;
        // The stub server's lists are read and written only while holding its monitor, here and in
        // every other test.
        synchronized (server) {
            before = server.comments.size();
        }

        // A blank post shows a toast and must add nothing to the server's comment list.
        post(comments, "");
        assertEquals("Comment can't be blank!", lastToast());
        synchronized (server) {
            assertEquals(before, server.comments.size());
        }
        post(comments, "Quiet floor, always.");
        View mine = row(comments, "Quiet floor, always.");
        // After a successful post the input box is cleared.
        assertEquals("", ((EditText) comments.findViewById(R.id.comment_text)).getText().toString());

        tap(row(comments, OUTSIDE).findViewById(R.id.upvote_radio_button));
        frames();
        // OUTSIDE shows 1 after one upvote, so its stored count is 0; the next test's downvote
        // takes it to -1.
        assertEquals("1", textOf(row(comments, OUTSIDE), R.id.vote_count));

        // Tapping another user's comment opens the report dialog, not the delete one.
        tap(row(comments, COFFEE));
        tapInDialog("Comment is spam");
        assertEquals("Thanks, we'll review this comment soon and let you know!", lastToast());

        synchronized (server) {
            // New comments are appended on the server, so the one at the earlier size is the one
            // just posted.
            Model.Comment posted = server.comments.get(before);
            assertEquals("Quiet floor, always.", posted.text);
            assertEquals(server.userByUsername("alex").id, posted.authorId);
            assertEquals(1, server.commentVotes.size());
            // Ids 3 and 2 are the OUTSIDE and COFFEE comments, as the vote and delete cases in the
            // next test also show; an upvote is stored as 1.
            assertEquals(3, server.commentVotes.get(0).commentId);
            assertEquals(1, server.commentVotes.get(0).vote);
            assertEquals(2, server.reports.get(0).commentId);
            assertEquals(2, server.reports.get(0).reportType);
        }

        // Tapping the user's own comment opens a delete confirmation instead of the report list.
        tap(mine);
        tapInDialog("Ok");
        frames();
        assertTrue(all(root(comments), "Quiet floor, always.").isEmpty());
        synchronized (server) {
            // Deletion only flags the stored comment, so its index stays valid for this check.
            assertTrue(server.comments.get(before).deleted);
        }

        // The poll's count and top comment follow, on its card in Me's Commented list.
        tap(text(root(home), "Commented"));
        frames();
        // listOf limits the card search to the Commented list, so a card of the same poll on
        // another page is not picked.
        View card = card(listOf(text(root(home), "Commented")), STUDY);
        assertEquals("3", textOf(card, R.id.comments_button));
        assertEquals("Northfield " + THIRD_FLOOR, textOf(card, R.id.top_comment));
    }

    // Own poll: the trash icon deletes it; another's poll: the flag icon reports it.
    @Test
    public void ownPollIsDeletedAndOthersPollReported() {
        // maya wrote STUDY, so the screen offers trash; the server stores this poll as id 101.
        Activity home = home("maya", 1);
        Activity comments = comments(home, STUDY);
        assertTrue(shows(comments, R.drawable.ic_menu_trash));
        tap(comments.findViewById(R.id.action_new_poll));
        tapInDialog("Ok");
        assertEquals("Poll has been deleted.", lastToast());
        // Deleting the poll closes the comment screen, and its card leaves the home feed.
        assertTrue(comments.isFinishing());
        frames();
        assertTrue(all(root(home), STUDY).isEmpty());

        comments = comments(home, "Pineapple on pizza?");
        // Poll 102 belongs to someone else, so the same button shows a flag and opens the report
        // reasons.
        assertTrue(shows(comments, R.drawable.ic_menu_flag));
        tap(comments.findViewById(R.id.action_new_poll));
        tapInDialog("Post is spam");
        assertEquals("Thanks, we'll review this post soon!", lastToast());
        synchronized (server) {
            // The first poll is still flagged deleted, and the report is the only one, tied to
            // poll 102 with type 2 for spam.
            assertTrue(server.pollById(101).deleted);
            assertEquals(1, server.reports.size());
            assertEquals(102, server.reports.get(0).pollId);
            assertEquals(2, server.reports.get(0).reportType);
        }
    }

    // A vote moves the shown count by one at once and locks both buttons, whatever the answer; a
    // vote the server already has is shown checked and locked.
    @Test
    public void commentVotesMoveTheCountByOneAndLock() {
        // Seeds alex's upvote on THIRD_FLOOR before the screen loads, so the row must come up
        // already voted.
        synchronized (server) {
            Model.CommentVote earlier = new Model.CommentVote();
            earlier.commentId = 1;
            earlier.userId = server.userByUsername("alex").id;
            earlier.vote = 1;
            server.commentVotes.add(earlier);
        }
        Activity comments = comments(home("alex", 0), STUDY);
        View voted = row(comments, THIRD_FLOOR);
        // THIRD_FLOOR shows 4 for a user with no stored vote in a later test, so the seeded upvote
        // accounts for the 5 here.
        assertEquals("5", textOf(voted, R.id.vote_count));
        assertTrue(((android.widget.RadioButton) voted.findViewById(R.id.upvote_radio_button)).isChecked());
        assertFalse(voted.findViewById(R.id.upvote_radio_button).isClickable());
        assertFalse(voted.findViewById(R.id.downvote_radio_button).isClickable());

        // Tapping down moves OUTSIDE from 0 to -1 at once and locks the up button too.
        tap(row(comments, OUTSIDE).findViewById(R.id.downvote_radio_button));
        frames();
        View down = row(comments, OUTSIDE);
        assertEquals("-1", textOf(down, R.id.vote_count));
        assertTrue(((android.widget.RadioButton) down.findViewById(R.id.downvote_radio_button)).isChecked());
        assertFalse(down.findViewById(R.id.upvote_radio_button).isClickable());

        // Deleted meanwhile: the server refuses, the row shows its stored count again, votable.
        synchronized (server) {
            // Index 1 of the server list is COFFEE; it is deleted behind the app's back, so the
            // next vote on it is refused.
            server.comments.get(1).deleted = true;
        }
        tap(row(comments, COFFEE).findViewById(R.id.upvote_radio_button));
        frames();
        // The refusal puts back COFFEE's stored count of 1 and makes the buttons tappable again.
        assertEquals("1", textOf(row(comments, COFFEE), R.id.vote_count));
        assertTrue(row(comments, COFFEE).findViewById(R.id.downvote_radio_button).isClickable());
        synchronized (server) {
            // Only the seeded vote and the OUTSIDE downvote are stored; a downvote is stored as 0.
            assertEquals(2, server.commentVotes.size());
            assertEquals(3, server.commentVotes.get(1).commentId);
            assertEquals(0, server.commentVotes.get(1).vote);
        }
    }

    // Opened while the network was down: a comment posted once it is back is listed.
    @Test
    public void aCommentPostedAfterAFailedLoadIsListed() {
        Activity home = home("alex", 0);
        tap(card(root(home), STUDY).findViewById(R.id.comments_button));
        // Port 1 on the loopback address takes no connections, so the comment load started by
        // launchNext fails.
        System.setProperty(WGJsonObjectRequest.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        Activity comments = launchNext();
        // The real base URL is restored before posting, so only the first load went to the dead
        // address.
        System.setProperty(WGJsonObjectRequest.BASE_URL_PROPERTY, server.getBaseUrl());
        post(comments, "Quiet floor, always.");
        text(root(comments), "Quiet floor, always.");
    }

    /** Taps the view and waits until the server has answered, leaving the reply undelivered. */
    private void sent(View view) {
        // Spins until the server has seen a new request and has answered every request it
        // received. The extra 200 ms sleep is taken before returning, and no frames are run, so
        // the app has not yet handled the reply.
        int before = server.received.get();
        view.performClick();
        while (server.received.get() == before || server.answered.get() < server.received.get()) {
            sleep(10);
        }
        sleep(200);
    }

    /**
     * Opens the delete confirmation for the row and climbs from the Ok label to the view that
     * takes clicks before sending.
     */
    private void deleteSent(Activity comments, String text) {
        row(comments, text).performClick();
        View ok = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok");
        while (!ok.hasOnClickListeners()) {
            ok = (View) ok.getParent();
        }
        sent(ok);
    }

    // Replies that come after another comment was deleted still reach their own comment.
    @Test
    public void repliesAfterADeletionKeepToTheirComments() {
        // The post, COFFEE's deletion, an upvote and a second deletion each reach the server
        // before any reply is handled; settle and frames then deliver all the replies at once.
        Activity comments = comments(home("lena", 1), STUDY);
        post(comments, "Quiet floor, always.");
        deleteSent(comments, COFFEE);
        sent(row(comments, OUTSIDE).findViewById(R.id.upvote_radio_button));
        deleteSent(comments, "Quiet floor, always.");
        settle();
        frames();
        assertTrue(all(root(comments), COFFEE).isEmpty());
        assertTrue(all(root(comments), "Quiet floor, always.").isEmpty());
        // Each reply must still change its own comment even though earlier deletions shift the
        // rows: OUTSIDE gets the single upvote, and THIRD_FLOOR keeps its stored 4.
        assertEquals("1", textOf(row(comments, OUTSIDE), R.id.vote_count));
        assertEquals("4", textOf(row(comments, THIRD_FLOOR), R.id.vote_count));
    }

    /**
     * A bare comment with only text, count and author's campus short name, enough for
     * changeTopComment.
     */
    private static WGComment comment(String text, int count) {
        WGComment comment = new WGComment();
        comment.text = text;
        comment.count = count;
        comment.user = new WGUser();
        comment.user.universityShort = "Lakeshore";
        return comment;
    }

    // changeTopComment: the first of the highest counts; counts all below -1 keep the old top
    // comment; no comments remove it.
    @Test
    public void changeTopCommentPicksTheFirstHighestCount() throws Exception {
        // Poll 102's comments are opened first. The test then edits the adapter's shared data list
        // in place and reads poll 102's JSON from the app model to see what changeTopComment
        // wrote.
        comments(home("alex", 0), "Pineapple on pizza?");
        JSONObject poll = WGApplication.getInstance().getAppModel().getPollObject("102");
        List<WGComment> data = WGCommentAdapter.getData();

        data.clear();
        // With counts 2, 5, 5 the first 5 wins. comment_count becomes the list size, 3, and the
        // author's campus short name is written as the handle.
        data.add(comment("two", 2));
        data.add(comment("first five", 5));
        data.add(comment("second five", 5));
        WGCommentActivity.changeTopComment();
        assertEquals(3, poll.getInt("comment_count"));
        assertEquals("first five", poll.getJSONObject("top_comment").getString("text"));
        assertEquals("Lakeshore", poll.getJSONObject("top_comment").getJSONObject("user").getString("handle"));

        data.clear();
        // When every count is below -1 the count still becomes 2, but the earlier top comment is
        // kept.
        data.add(comment("down", -2));
        data.add(comment("further down", -3));
        WGCommentActivity.changeTopComment();
        assertEquals(2, poll.getInt("comment_count"));
        assertEquals("first five", poll.getJSONObject("top_comment").getString("text"));

        data.clear();
        // An empty list sets comment_count to 0 and removes the top_comment key.
        WGCommentActivity.changeTopComment();
        assertEquals(0, poll.getInt("comment_count"));
        assertFalse(poll.has("top_comment"));
    }
}
