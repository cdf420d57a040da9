/*
 * Exercises poll feeds against the shared stub server in `server`, which is locked with
 * synchronized whenever a test changes or reads its data. The screen tests sign in, open home
 * through the base class helpers, reach the local page's sub-lists, bind rows and then compare the
 * poll ids shown with lists built by range. Other tests skip the screens and work directly on
 * PollList paging and reset, DynamicItemsAdapter's trailing loading row, and AppModel's poll store
 * with its event bus. Poll ids are compared as integers throughout, so string ids from PollList
 * are parsed first.
 */
package com.elraria;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.elraria.elraria.R;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGMainActivity;
import com.elraria.elraria.WGPollListActivity;
import com.elraria.fragments.WGPollListFragment;
import com.elraria.fragments.WGPollListModelBase;
import com.elraria.fragments.WGPollListModelFeed;
import com.elraria.fragments.WGPollListModelSubTab;
import com.elraria.fragments.WGSinglePollListFragment;
import com.elraria.helpers.DynamicItemsAdapter;
import com.elraria.helpers.dynamic.ILoadingStatusListener;
import com.elraria.models.AppModel;
import com.elraria.models.feed.PollList;
import com.elraria.stubserver.Model;
import com.google.common.eventbus.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class FeedTest extends ScreenTestBase {

    /**
     * Must equal the announcement text the server gives for the local feed; the first test finds
     * the header by this exact text and later asserts it is gone.
     */
    private static final String WELCOME = "Welcome to Local! Polls asked near you show up here.";

    // Feed polls
    @Test
    public void localFeedListsRecentAndTopPagesOnSwitchesFeedsAndClosesTheAnnouncement() {
        // The picture key is renamed to mixed case on the server before home loads, so the image
        // check below only passes if the URL's case is kept.
        synchronized (server) {
            server.images.put("Cat_Or_Dog", server.images.remove("cat_or_dog"));
            server.pollById(108).picture = "Cat_Or_Dog";
        }
        // Page 0 of home is the local feed; its sub-list 0 is read as Recent and sub-list 1 as
        // Top.
        WGMainActivity home = home("maya", 1);
        Fragment local = homePage(home, 0);
        ListView recent = listView(subList(local, 0));
        // The first Recent page holds ten polls, 101 through 110; polls 111 to 113 arrive only
        // with the next page.
        assertEquals(range(101, 110), pollIds(recent));
        ListView top = listView(subList(local, 1));
        // Top must start with poll 108, and no row may have more votes than the row above it.
        assertMostVotedFirst(pollIds(top));
        // The poll's picture loads from its URL as given, capitals included.
        row(top, 2);
        // Binding row 2 starts its image request; running the frames lets the drawable arrive
        // before the row is fetched again and its picture read.
        frames();
        assertNotNull(((ImageView) row(top, 2).findViewById(R.id.picture_question)).getDrawable());

        // The announcement header is found by its text in the bound Recent list.
        assertNotNull(withText(recent, WELCOME));
        // A later announcements answer keeps one header, and a closed announcement stays closed.
        int headers = recent.getHeaderViewsCount();
        // A second announcement response must not add another header, so the header count taken
        // just before is the baseline.
        WGApplication.getInstance().getAppModel().notifyAnnouncementResponse();
        frames();
        assertEquals(headers, recent.getHeaderViewsCount());
        // Closing hides the container at once; the notification after it checks that the closed
        // state survives a fresh response, so the text is no longer found.
        tap(recent.findViewById(R.id.announcement_close));
        assertEquals(View.GONE, recent.findViewById(R.id.announcement_container).getVisibility());
        WGApplication.getInstance().getAppModel().notifyAnnouncementResponse();
        frames();
        assertNull(withText(recent, WELCOME));

        // Scrolling to the loading row brings the last, short page; then the loading row goes.
        row(recent, recent.getCount() - 1);
        // Binding the last row, the loading row, asks for the next page; it holds the three polls
        // 111 to 113, so the list grows to 13 ids.
        assertEquals(range(101, 113), pollIds(recent));
        assertTrue(recent.getAdapter().getItem(recent.getCount() - 1) instanceof String);

        // A feed opened over home meanwhile leaves home's feed bar switching home's own feed.
        show(WGPollListActivity.class, WGPollListActivity.buildIntent(app, "Food", new WGPollListModelFeed(2, "12", "Food")));
        // Row 0 of Recent holds the feed bar; tapping Trending there must switch home's own local
        // page to polls 201 and 202 and retitle home's toolbar, although another poll list screen
        // was shown over home just before.
        tapText(row(recent, 0), "Trending");
        frames();
        assertEquals(Arrays.asList(201, 202), pollIds(listView(subList(local, 0))));
        assertEquals("Trending", ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle().toString());

        // A long press on a feed switches too.
        withText(row(listView(subList(local, 0)), 0), "Local").performLongClick();
        frames();
        assertEquals("Local", ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle().toString());
    }

    // Poll list screen
    @Test
    public void pollListScreenShowsTheFragmentForItsModel() {
        signIn("maya", 1);
        // The title passed to buildIntent becomes the activity title, and a WGPollListModelFeed
        // gets the tabbed WGPollListFragment, whose first sub-list shows polls 1201 and 1202.
        WGPollListActivity feed = show(WGPollListActivity.class,
                WGPollListActivity.buildIntent(app, "Food", new WGPollListModelFeed(2, "12", "Food")));
        assertEquals("Food", feed.getTitle().toString());
        Fragment tabs = feed.getSupportFragmentManager().findFragmentByTag(WGPollListActivity.POLL_LIST_FRAGMENT_TAG);
        assertTrue(tabs instanceof WGPollListFragment);
        assertEquals(Arrays.asList(1201, 1202), pollIds(listView(subList(tabs, 0))));
        assertTrue(screen(feed).contains("Best dining hall meal?"));

        // A WGPollListModelSubTab gets the single-list fragment instead; ordered Top over the
        // local feed, it is led by poll 108, as home's Top tab is.
        WGPollListActivity single = show(WGPollListActivity.class, WGPollListActivity.buildIntent(app, "Top",
                new WGPollListModelSubTab(new WGPollListModelFeed(0, "1", "Local"), PollList.Order.Top)));
        Fragment list = single.getSupportFragmentManager().findFragmentByTag(WGPollListActivity.POLL_LIST_FRAGMENT_TAG);
        assertTrue(list instanceof WGSinglePollListFragment);
        assertEquals(108, (int) pollIds(listView(list)).get(0));
        assertTrue(screen(single).contains("Cats or dogs?"));

        // Any other WGPollListModelBase subclass must fail at launch; the error may arrive
        // wrapped, so the innermost cause's message is checked, and String.valueOf turns a null
        // message into text instead of throwing.
        try {
            launch(WGPollListActivity.class, WGPollListActivity.buildIntent(app, "Other", new OtherModel()));
            fail("a model of another type was shown");
        } catch (RuntimeException e) {
            assertTrue(e.toString(), String.valueOf(rootCause(e).getMessage()).startsWith("invalid model"));
        }
    }

    @Test
    public void pollListLoadsOnePageAtATimeUntilAnEmptyPage() {
        signIn("maya", 1);
        PollList recent = PollList.feed("1", PollList.Order.Recent, true);
        // loadMore returns true when it starts a request; a second call while that one is still
        // running returns false.
        assertTrue(recent.loadMore());
        assertFalse("one load at a time", recent.loadMore());
        settle();

        // Ten polls: the first page is full, the second empty, and that ends paging.
        synchronized (server) {
            for (int id = 111; id <= 113; id++) {
                server.pollById(id).deleted = true;
            }
        }
        PollList ten = PollList.feed("1", PollList.Order.Recent, true);
        ten.loadMore();
        settle();
        // A full first page still leaves more expected; only the empty second page turns hasMore
        // false.
        assertTrue(ten.hasMore());
        assertTrue(ten.loadMore());
        settle();
        assertEquals(range(101, 110), ids(ten));
        assertFalse(ten.hasMore());
    }

    @Test
    public void resetDropsTheLoadInFlightAndStartsAgainAtPageOne() {
        signIn("maya", 1);
        PollList list = PollList.feed("1", PollList.Order.Recent, true);
        final List<Exception> finished = new ArrayList<>();
        // Records the error handed to each finished load; the other callbacks are ignored.
        ILoadingStatusListener recorder = new ILoadingStatusListener() {
            public void onLoadingStarted() {
            }

            public void onLoadingFinished(Exception error) {
                finished.add(error);
            }

            public void onDataChanged() {
            }
        };
        list.registerListener(recorder);
        list.loadMore();
        settle();
        // The second page holds only 111 to 113, three polls, and after it hasMore is false.
        list.loadMore();
        settle();
        assertFalse(list.hasMore());

        // reset empties the items and allows paging again straight away, without a request.
        list.reset();
        assertTrue(list.getLoadedItems().isEmpty());
        assertTrue(list.hasMore());
        // A reset while a load is running must drop that load: after settling the list is still
        // empty, and the listener has only the two earlier finishes, so the dropped load reported
        // none.
        assertTrue(list.loadMore());
        list.reset();
        settle();
        assertTrue("the stale page was kept", list.getLoadedItems().isEmpty());
        assertEquals(2, finished.size());

        assertTrue(list.loadMore());
        settle();
        assertEquals(range(101, 110), ids(list));
        list.loadMore();
        settle();
        // refresh starts again at page one: after two pages held 13 ids it keeps only the first
        // ten and expects more.
        assertTrue(list.refresh());
        settle();
        assertEquals(range(101, 110), ids(list));
        assertTrue(list.hasMore());

        // Feed 999 has no data; the failed load passes a non-null error to the listener, clears
        // the loading flag and leaves hasMore true.
        PollList missing = PollList.feed("999", PollList.Order.Recent, true);
        missing.registerListener(recorder);
        missing.loadMore();
        settle();
        assertNotNull(finished.get(finished.size() - 1));
        assertFalse(missing.getIsLoading());
        assertTrue(missing.hasMore());
    }

    @Test
    public void loadingRowShowsWhileMoreIsExpectedAndAsksForItWhenBound() {
        // Two real items plus one loading row, while onQueryHasMore returns true, give a count of
        // 3.
        ArrayAdapter<String> actual = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b")));
        final boolean[] more = {true};
        final int[] loads = {0};
        DynamicItemsAdapter adapter = new DynamicItemsAdapter(app, actual, new DynamicItemsAdapter.IListener() {
            public boolean onQueryHasMore() {
                return more[0];
            }

            public void loadMore() {
                loads[0]++;
            }
        });
        assertEquals(3, adapter.getCount());
        // Binding a real row asks for nothing; binding position 2, the loading row, calls loadMore
        // once and returns a FrameLayout.
        adapter.getView(0, null, new FrameLayout(app));
        assertEquals(0, loads[0]);
        View loading = adapter.getView(2, null, new FrameLayout(app));
        assertTrue(loading instanceof FrameLayout);
        assertEquals(1, loads[0]);

        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // With no more expected, adding "c" to the wrapped adapter reaches observers as one
        // change, and the count stays 3: three real items and no loading row.
        more[0] = false;
        actual.add("c");
        assertEquals(1, changes[0]);
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void savePollArraySkipsDeletedPollsAndDeletingPostsOnce() throws Exception {
        AppModel model = WGApplication.getInstance().getAppModel();
        final List<Object> events = new ArrayList<>();
        model.getEventBus().register(new Object() {
            @Subscribe
            public void on(Object event) {
                events.add(event);
            }
        });
        // Of four polls, 9002 is marked deleted and 9003 has no deleted key; only 9001 and 9004
        // are stored and returned, in array order, so the missing key is treated like a deleted
        // poll.
        JSONArray polls = new JSONArray()
                .put(new JSONObject().put("id", 9001).put("deleted", false))
                .put(new JSONObject().put("id", 9002).put("deleted", true))
                .put(new JSONObject().put("id", 9003))
                .put(new JSONObject().put("id", 9004).put("deleted", false));
        assertEquals(Arrays.asList("9001", "9004"), model.savePollArray(polls));
        assertNull(model.getPollObject("9002"));
        assertNull(model.getPollObject("9003"));
        // Each stored poll posts one PollUpdatedEvent in array order; the subscriber takes Object,
        // so it receives every event the bus posts.
        assertEquals(2, events.size());
        assertEquals("9001", ((AppModel.PollUpdatedEvent) events.get(0)).pollId);
        assertEquals("9004", ((AppModel.PollUpdatedEvent) events.get(1)).pollId);

        // The first delete returns true and posts a PollDeletedEvent; a second delete of the same
        // id returns false and posts nothing, leaving three events.
        assertTrue(model.deletePollObject("9001"));
        assertEquals("9001", ((AppModel.PollDeletedEvent) events.get(2)).pollId);
        assertFalse(model.deletePollObject("9001"));
        assertEquals(3, events.size());
    }

    /** A model of neither list type. */
    static class OtherModel extends WGPollListModelBase {
        OtherModel() {
            super("1", 0, "Local");
        }
    }

    /**
     * Follows getCause to the innermost throwable, returning e itself when it has no cause.
     */
    private static Throwable rootCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }

    /**
     * Inclusive at both ends: range(101, 110) gives ten ids.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> out = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            out.add(i);
        }
        return out;
    }

    /**
     * Loaded items are poll ids held as strings; each is parsed so it can be compared with range.
     */
    private static List<Integer> ids(PollList list) {
        List<Integer> out = new ArrayList<>();
        for (String id : list.getLoadedItems()) {
            out.add(Integer.valueOf(id));
        }
        return out;
    }

    /**
     * Equal vote counts may come in either order, so the check is not-less-than; the lock keeps
     * the vote list still while it is counted.
     */
    private void assertMostVotedFirst(List<Integer> ids) {
        assertEquals(108, (int) ids.get(0));
        synchronized (server) {
            for (int i = 1; i < ids.size(); i++) {
                assertTrue(ids.toString(), votes(ids.get(i - 1)) >= votes(ids.get(i)));
            }
        }
    }

    /**
     * Counts one poll's votes by scanning every server vote; callers hold the server lock.
     */
    private int votes(int pollId) {
        int n = 0;
        for (Model.Vote vote : server.votes) {
            n += vote.pollId == pollId ? 1 : 0;
        }
        return n;
    }
}
