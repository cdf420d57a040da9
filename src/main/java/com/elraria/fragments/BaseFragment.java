package com.elraria.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Shared base for fragments that need the empty-state texts and the common font.
 */
public class BaseFragment extends Fragment {
    public enum ActivatePollList {
        MY_POLL,
        COMMENT,
        FAVORITE,
        NO_ACTIVITY
    }

    /**
     * Every list must hold at least one entry, because getText passes its size to Random.nextInt,
     * which throws on zero. The lists are per-instance ArrayLists, so changes to one instance's
     * lists do not affect others.
     */
    ArrayList<String> MY_POLL_NO_ACTIVITY_TEXT_LIST = new ArrayList<>(Arrays.asList(
            "When you're at a party and everyone's telling stories about the greatest polls they've ever made, it is going to be awkward.",
            "#TBT to the time you made your first poll. Oh wait...",
            "The only thing separating you and the person you want to be is that poll you haven't made yet.",
            "People who don't make polls don't make friends.",
            " Make your first poll. We triple dog dare you...",
            "Pro Tip: Making polls is the fastest way to rank up."));
    ArrayList<String> MY_COMMENT_NO_ACTIVITY_TEXT_LIST = new ArrayList<>(Arrays.asList(
            "No comments yet. Speak up!"));
    ArrayList<String> MY_FAVORITE_NO_ACTIVITY_TEXT_LIST = new ArrayList<>(Arrays.asList(
            "No favorites. When you love a poll, give it a heart."));
    ArrayList<String> NO_ACTIVITY_TEXT_LIST = new ArrayList<>(Arrays.asList(
            "No activity yet. Try making a poll!"));

    /* getText
     * Uses above lists of text to display a randomly generated string
     * of text for the empty Active polls canvas.
     *
     * whichList indicates the tab that the User is viewing, accordingly,
     * a text snippet is chosen randomly from the appropriate bucket and
     * returned to it.
     * */
    public String getText(ActivatePollList whichList) {
        // A new Random is created on each call. With six MY_POLL texts, nextInt(6) gives an index
        // from 0 to 5, so two calls in a row can return the same text.
        Random randomNumberGenerator = new Random();
        int whichNotification = 0;
        String displayText = "";
        switch (whichList) {
            case MY_POLL:
                whichNotification = randomNumberGenerator.nextInt(MY_POLL_NO_ACTIVITY_TEXT_LIST.size());
                displayText = MY_POLL_NO_ACTIVITY_TEXT_LIST.get(whichNotification);
                break;
            case COMMENT:
                whichNotification = randomNumberGenerator.nextInt(MY_COMMENT_NO_ACTIVITY_TEXT_LIST.size());
                displayText = MY_COMMENT_NO_ACTIVITY_TEXT_LIST.get(whichNotification);
                break;
            case FAVORITE:
                whichNotification = randomNumberGenerator.nextInt(MY_FAVORITE_NO_ACTIVITY_TEXT_LIST.size());
                displayText = MY_FAVORITE_NO_ACTIVITY_TEXT_LIST.get(whichNotification);
                break;
            case NO_ACTIVITY:
                whichNotification = randomNumberGenerator.nextInt(NO_ACTIVITY_TEXT_LIST.size());
                displayText = NO_ACTIVITY_TEXT_LIST.get(whichNotification);
                break;
            // No current constant reaches this case. A null whichList throws NullPointerException
            // at the switch before any case runs.
            default:
                /* Unknown section ; Return an empty string */
                break;
        }
        return displayText;
    }

    /* setFont
     * Sets the default font (Gotham Book) to be a single standard
     * across the Application */
    public void setFont(TextView view) {
        // getActivity() is null while the fragment is not attached, so only call this method while
        // it is attached.
        Activity parentActivity = getActivity();
        // The typeface is loaded from assets on every call; nothing here caches it.
        Typeface tf = Typeface.createFromAsset(parentActivity.getAssets(), "Gotham-Book.otf");
        view.setTypeface(tf);
    }
}
