package com.elraria;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.elraria.R;
import com.elraria.elraria.WGMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests that reach into the home screen's pages and poll lists. */
public abstract class ScreenTestBase extends AppTestBase {

    /** Signs in and opens home; the activities home started on the way are passed over. */
    protected WGMainActivity home(String user, int gender) {
        signIn(user, gender);
        WGMainActivity home = show(WGMainActivity.class, new Intent(app, WGMainActivity.class));
        started();
        return home;
    }

    /** The intents of the app's own activities started since the last call, oldest first. */
    protected List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                out.add(0, next);
            }
        }
        return out;
    }

    /**
     * Lets the frames of the next 600 ms run (layout passes, the tab colour and FAB sheet
     * animations), then the requests they start.
     */
    protected void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
    }

    /** Launches the activity and lets its first frames draw. */
    protected <T extends android.app.Activity> T show(Class<T> type, Intent intent) {
        T activity = launch(type, intent);
        frames();
        return activity;
    }

    /** Scrolls the list to the row at position and returns the row's view. */
    protected View row(ListView list, int position) {
        list.setSelection(position);
        frames();
        // A row that can't be selected (a grid row) is reached by scrolling as a finger does.
        for (int i = 0; i < 20 && position < list.getFirstVisiblePosition(); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            frames();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static Fragment homePage(WGMainActivity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        return ((WGMainActivity.TabAdapter) pager.getAdapter()).getItem(position);
    }

    /** Taps the home tab at position and lets its colour animation finish. */
    protected void tapTab(WGMainActivity home, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        tap(strip.getChildAt(position));
        frames();
    }

    /** The list fragment of a feed's Recent (0) or Top (1) tab. */
    protected static Fragment subList(Fragment feed, int position) {
        ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.pager);
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    protected static ListView listView(Fragment list) {
        return (ListView) list.getView().findViewById(R.id.paging_list_view);
    }

    /** The poll ids a poll list shows, in order. */
    protected static List<Integer> pollIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof String) {
                ids.add(Integer.valueOf((String) item));
            }
        }
        return ids;
    }

    /** Taps the text as a finger does: the nearest clickable view that holds it gets the click. */
    protected void tapText(View root, String text) {
        View view = withText(root, text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The shown TextView under root with exactly this text, or null. */
    protected static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
