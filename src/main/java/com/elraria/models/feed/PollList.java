package com.elraria.models.feed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elraria.elraria.WGApplication;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.dynamic.DynamicListModel;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import bolts.Task;
import bolts.TaskCompletionSource;

import org.json.JSONArray;

/**
 * A paged list of poll ids. Each page is fetched from the API (pages of 10, page 1 first), its
 * polls are saved in AppModel, and their ids are appended, so adapters read the polls by id. An
 * empty or short page ends paging.
 */
public class PollList extends DynamicListModel<Integer, String> {

    /**
     * The server's page size. A page with fewer polls is the last one.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Newest first, or most voted first.
     */
    public enum Order {
        Recent,
        Top;

        String toQueryValue() {
            return name().toLowerCase(Locale.US);
        }
    }

    private final boolean paged;
    private int nextPage = 1;
    private boolean lastPageLoaded = false;

    private PollList(String resource, boolean paged) {
        super(pageLoader(resource));
        this.paged = paged;
    }

    /**
     * The polls of a feed in the given order. With paged false only the first page is loaded.
     */
    public static PollList feed(String feedId, Order order, boolean paged) {
        return new PollList("feeds/" + feedId + "/polls/?order=" + order.toQueryValue(), paged);
    }

    /**
     * The polls of a university the user can look at without joining it.
     */
    public static PollList peek(String peekId, Order order) {
        return new PollList("peek/" + peekId + "/polls/?order=" + order.toQueryValue(), true);
    }

    /**
     * The signed-in user's own polls.
     */
    public static PollList user() {
        return new PollList("users/polls/", true);
    }

    /**
     * The polls the signed-in user commented on.
     */
    public static PollList commented() {
        return new PollList("users/commented/", true);
    }

    /**
     * The signed-in user's favourite polls.
     */
    public static PollList favorite() {
        return new PollList("users/favorites/", true);
    }

    /**
     * Loads one page through the app-wide queue. The task's result is the page's saved ids;
     * polls flagged deleted are not among them.
     */
    private static Function<Integer, Task<List<String>>> pageLoader(final String resource) {
        return new Function<Integer, Task<List<String>>>() {
            @Override
            public Task<List<String>> apply(Integer page) {
                final TaskCompletionSource<List<String>> source = new TaskCompletionSource<List<String>>();
                String separator = resource.contains("?") ? "&" : "?";
                RestClientArray request = new RestClientArray(resource + separator + "page=" + page,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                ArrayList<String> ids = WGApplication.getInstance().getAppModel()
                                        .savePollArray(response);
                                source.setResult(new Page(ids, response.length() >= PAGE_SIZE));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                source.setError(error);
                            }
                        });
                WGApplication.getInstance().trackRequest(request);
                return source.getTask();
            }
        };
    }

    @Override
    protected void onLoaded(Integer page, List<String> ids) {
        super.onLoaded(page, ids);
        nextPage = page + 1;
        if (!paged || !((Page) ids).full) {
            lastPageLoaded = true;
        }
    }

    @Override
    protected Integer buildNextLoadParam() {
        return nextPage;
    }

    @Override
    protected Integer buildRefreshParam() {
        return 1;
    }

    @Override
    public boolean hasMore() {
        return super.hasMore() && !lastPageLoaded;
    }

    @Override
    public void onReset() {
        super.onReset();
        nextPage = 1;
        lastPageLoaded = false;
    }

    /**
     * Replaces the list with a first page that arrived another way (the profile response). Any
     * load in flight is dropped, and the next loadMore asks for page 2.
     */
    public void updateWithFirstPage(List<String> pollIds) {
        reset();
        getLoadedItems().addAll(pollIds);
        nextPage = 2;
        lastPageLoaded = !paged || pollIds.size() < PAGE_SIZE;
        notifyDataChanged();
    }

    /**
     * Puts the poll at the top, moving it there if it is already listed.
     */
    public void addPoll(String pollId) {
        getLoadedItems().remove(pollId);
        getLoadedItems().add(0, pollId);
        notifyDataChanged();
    }

    public void deletePoll(String pollId) {
        getLoadedItems().removeAll(Collections.singleton(pollId));
        notifyDataChanged();
    }

    /**
     * One loaded page of ids. full is false for a page shorter than PAGE_SIZE, the last one.
     */
    private static class Page extends ArrayList<String> {
        final boolean full;

        Page(List<String> ids, boolean full) {
            super(ids);
            this.full = full;
        }
    }
}
