/*
 * Builds and fills an onboarding overlay that points the user at the feed tabs or the post button.
 * A single lazily created instance keeps the root layout and the overlay's child views in fields,
 * so hideCoachMark relies on an earlier getCoachMark call. The views are rebuilt only when the
 * cached layout's context is not the activity passed in.
 */
package com.elraria.views;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.elraria.elraria.R;

/**
 * Process-wide singleton. The overlay and its child views are built once for each activity and
 * reused on every later call from it.
 */
public class CoachMark {
    private static CoachMark coachMark = null;
    /**
     * Unicode code points above 0xFFFF; Character.toChars turns each into a two-char surrogate
     * pair before it goes into a String.
     */
    final int GRADUATE_HAT = 0x1F393;
    final int EARTH_AMERICA = 0x1F30E;
    FloatingActionButton postPoll;
    CoordinatorLayout layout;
    View overlay_view;
    TabLayout tab;
    TabLayout.Tab tab1;
    TabLayout.Tab tab2;
    TextView coachMarkText;

    public enum CoachMarksType {
        POST_POLL_COACHMARK,
        FEED_TYPES_COACHMARK,
        LOCAL_FEED_TYPES_COACHMARK  // for localTab coachmark
    }

    private CoachMark() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later one.
     */
    static public CoachMark getInstance() {
        if (coachMark == null) {
            coachMark = new CoachMark();
        }
        return coachMark;
    }

    /**
     * Views are inflated on the first call for each activity, from that activity. Later calls for
     * it reuse them; each type shows the tab or the post button it points at. Only
     * LOCAL_FEED_TYPES_COACHMARK adds the overlay to the layout. Other types return it for the
     * caller to attach.
     */
    public View getCoachMark(Activity activity, CoachMark.CoachMarksType type) {
        // Rebuild when nothing is cached or the cached root belongs to another activity; the check
        // is by identity, so a new instance of the same activity class also triggers a rebuild.
        if (layout == null || layout.getContext() != activity) {
            layout = (CoordinatorLayout)activity.findViewById(R.id.root);
            // attachToRoot is false, so the root only supplies layout params; attaching happens in
            // the local-tab branch or in the caller.
            overlay_view = activity.getLayoutInflater().inflate(R.layout.coach_mark, layout,false);
            tab = (TabLayout)overlay_view.findViewById(R.id.tabs);
            // Tabs are added only on a rebuild, so repeated calls for the same activity do not add
            // them again.
            tab1 = tab.newTab().setText("Local");
            tab2 = tab.newTab().setText("Feeds");
            tab.addTab(tab1);
            tab.addTab(tab2);
            postPoll = (FloatingActionButton) overlay_view.findViewById(R.id.fab);
            postPoll.setImageDrawable(activity.getBaseContext().getResources().getDrawable(R.drawable.compose_university));
            coachMarkText = (TextView)overlay_view.findViewById(R.id.coach_mark_text);
        }
        String coachMarkTextString;
        switch (type) {
            case POST_POLL_COACHMARK:
                tab.setVisibility(View.GONE);
                postPoll.setVisibility(View.VISIBLE);
                // setText replaces any earlier text before the message is appended, so reused
                // views never stack old text.
                coachMarkTextString = new String(Character.toChars(EARTH_AMERICA)) + "\n\n";
                String postPollText = "If you could anonymously ask anything what would it be, tap the icon to ask anything! ";
                SpannableString postPollContent = new SpannableString(postPollText);
                int size = 70;   // text size in pixels
                // The span runs from 0 to the message length, so only the appended message is 70
                // px and the leading symbol keeps the view's default size.
                postPollContent.setSpan(new AbsoluteSizeSpan(size), 0, postPollText.length(), 0);
                coachMarkText.setText(coachMarkTextString);
                coachMarkText.append(postPollContent);
                break;
            case LOCAL_FEED_TYPES_COACHMARK:
                postPoll.setVisibility(View.GONE);
                tab.setVisibility(View.VISIBLE);
                coachMarkTextString = new String(Character.toChars(GRADUATE_HAT)) + "\n\n";
                String feedTypesText = "Tap on the Local tab to view & vote on polls in your community";
                SpannableString feedTypesContent = new SpannableString(feedTypesText);
                int size1 = 70;   // text size in pixels
                feedTypesContent.setSpan(new AbsoluteSizeSpan(size1), 0, feedTypesText.length(), 0);
                try {
                    coachMarkText.setText(coachMarkTextString);
                    coachMarkText.append(feedTypesContent);
                    // A view can have only one parent; detaching it first lets the same overlay be
                    // added again rather than making addView throw IllegalStateException.
                    if (overlay_view.getParent() != null)
                        ((ViewGroup)overlay_view.getParent()).removeView(overlay_view);
                    layout.addView(overlay_view);
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
                break;
            case FEED_TYPES_COACHMARK:
                postPoll.setVisibility(View.GONE);
                tab.setVisibility(View.VISIBLE);
                coachMarkTextString = new String(Character.toChars(EARTH_AMERICA)) + "\n\n";
                String feedTypesText1 = "Tap on the Feeds tab to explore different feeds including the college community nationwide";
                SpannableString feedTypesContent1 = new SpannableString(feedTypesText1);
                int size2 = 70;   // text size in pixels
                feedTypesContent1.setSpan(new AbsoluteSizeSpan(size2), 0, feedTypesText1.length(), 0);
                coachMarkText.setText(coachMarkTextString);
                coachMarkText.append(feedTypesContent1);
                // Selects the second tab so the highlight matches the Feeds message.
                tab2.select();
                break;
        }

        return overlay_view;
    }

    /**
     * Depends on an earlier getCoachMark call, since layout is only set there.
     */
    public void hideCoachMark() {
        layout.removeView(overlay_view);
    }
}
