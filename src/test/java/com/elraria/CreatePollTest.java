/*
 * Tests the create-poll form. One path goes from the local feed's action button, through the
 * intent it starts, to a posted poll that heads its feed once the result is passed back to home.
 * The other checks the validation toasts, and how blank options are filled with defaults or
 * dropped, before anything is sent.
 */
package com.elraria;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elraria.elraria.R;
import com.elraria.elraria.WGCreatePollActivity;
import com.elraria.elraria.WGMainActivity;
import com.elraria.stubserver.Model;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CreatePollTest extends ScreenTestBase {

    // Create poll, from the FAB on the local feed
    @Test
    public void fabOpensCreatePollAndThePostedPollTopsItsFeed() {
        // Page 0 of home is the local feed; its action button and bottom sheet are taken from that
        // fragment's view.
        WGMainActivity home = home("maya", 1);
        Fragment local = homePage(home, 0);
        View fab = local.getView().findViewById(R.id.fab);
        View sheet = local.getView().findViewById(R.id.bottom_sheet);
        tap(fab);
        frames();
        // The tap shows the bottom sheet and starts exactly one create-poll activity for feed id
        // "1".
        assertEquals(View.VISIBLE, sheet.getVisibility());
        List<Intent> opened = started();
        assertEquals(1, opened.size());
        Intent intent = opened.get(0);
        assertEquals(WGCreatePollActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(WGCreatePollActivity.EXTRA_FEED_ID));

        // The form is built from the very intent home started, so it gets the same feed id extra.
        WGCreatePollActivity form = show(WGCreatePollActivity.class, intent);
        assertEquals(Arrays.asList("Local", "Invite Only", "My Campus", "Sports", "Dating", "Food", "Music"),
                texts(form.findViewById(R.id.feedsContainer)));
        assertEquals("Local", ((TextView) form.findViewById(R.id.selectedFeed)).getText().toString());
        ((EditText) form.findViewById(R.id.question)).setText("  Is the dining hall open late ");
        // The question was typed without a question mark and with spaces at both ends; the stored
        // question is trimmed and ends with one.
        tap(form.findViewById(R.id.finish));
        assertTrue(form.isFinishing());
        Model.Poll made;
        synchronized (server) {
            // New polls are appended, so the last server poll is the one just made.
            made = server.polls.get(server.polls.size() - 1);
            assertEquals(server.userByUsername("maya").id, made.authorId);
        }
        assertEquals("Is the dining hall open late?", made.question);
        // With both option boxes left empty, the options become the defaults Yes and No.
        assertEquals(Arrays.asList("Yes", "No"), made.options);
        assertEquals(1, made.feedId);
        assertEquals(2, made.gender);

        // Even a cancelled result hides the sheet, shows the button again and reloads the feed
        // with the new poll on top.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        frames();
        assertEquals(made.id, (int) pollIds(listView(subList(local, 0))).get(0));
        assertTrue(screen(home).contains("Is the dining hall open late?"));
    }

    // The first row shown (here Sports, first in feeds/) is the feed posted to until another is tapped.
    @Test
    public void validationToastsSendNothingAndOptionsKeepTheirDefaults() {
        synchronized (server) {
            // Moves the feed at index 5 to the front of the server's list, so the form shows it as
            // the first row.
            server.feeds.add(0, server.feeds.remove(5));
        }
        signIn("maya", 1);
        // The intent asks for feed "1", yet the first listed row, Sports, is what stays selected
        // and is posted to.
        WGCreatePollActivity form = show(WGCreatePollActivity.class, WGCreatePollActivity.buildIntent(app, "1"));
        EditText question = (EditText) form.findViewById(R.id.question);
        EditText option1 = (EditText) form.findViewById(R.id.option_1);
        EditText option2 = (EditText) form.findViewById(R.id.option_2);
        View finish = form.findViewById(R.id.finish);
        int polls;
        synchronized (server) {
            polls = server.polls.size();
        }

        // An empty question gives its own toast, and the finish button stays enabled for another
        // try.
        tap(finish);
        assertEquals("Must fill in question before posting", lastToast());
        assertTrue(finish.isEnabled());

        // An empty first option becomes "Yes"; a blank second one is dropped: one option left.
        question.setText("Best pizza");
        // Option 1 empty becomes Yes, and option 2 with only spaces is dropped, leaving one
        // option, which is too few.
        option2.setText("   ");
        tap(finish);
        assertEquals("Please enter at least two options.", lastToast());
        assertTrue(finish.isEnabled());

        // A question of only spaces gives a different toast from an empty one.
        question.setText("   ");
        option2.setText("");
        tap(finish);
        assertEquals("Question can't be blank!", lastToast());
        assertTrue(finish.isEnabled());
        // None of the three refused attempts reached the server, and the form stays open.
        synchronized (server) {
            assertEquals(polls, server.polls.size());
        }
        assertFalse(form.isFinishing());

        question.setText("Best pizza?");
        // Option 1 is trimmed and option 2, empty, becomes No. Option 3, also empty, is skipped,
        // and option 4 is kept, giving Deep dish, No, Neither.
        option1.setText(" Deep dish ");
        ((EditText) form.findViewById(R.id.option_4)).setText("Neither");
        assertEquals("Sports", ((TextView) form.findViewById(R.id.selectedFeed)).getText().toString());
        tap(finish);
        assertTrue(form.isFinishing());
        synchronized (server) {
            Model.Poll made = server.polls.get(server.polls.size() - 1);
            assertEquals("Best pizza?", made.question);
            assertEquals(Arrays.asList("Deep dish", "No", "Neither"), made.options);
            // 10 is Sports' feed id, the same one the Sports cell opens in the explore tests.
            assertEquals(10, made.feedId);
        }
    }
}
