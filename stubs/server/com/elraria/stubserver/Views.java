// Stand-in for the app's REST backend, which can't be had here: test code only, never packaged
// into the app.
package com.elraria.stubserver;

import com.elraria.stubserver.Model.Announcement;
import com.elraria.stubserver.Model.Campus;
import com.elraria.stubserver.Model.Comment;
import com.elraria.stubserver.Model.CommentVote;
import com.elraria.stubserver.Model.Favorite;
import com.elraria.stubserver.Model.Feed;
import com.elraria.stubserver.Model.Notification;
import com.elraria.stubserver.Model.Poll;
import com.elraria.stubserver.Model.Recycle;
import com.elraria.stubserver.Model.User;
import com.elraria.stubserver.Model.Vote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Renders state as the JSON the app reads (keys and types from its callers). Per-user fields
 * (response, favorite, recycled, deletable, vote) are for the user asking.
 */
final class Views {

    /** Label and colour of the breakdown for gender 0 (guys) and 1 (girls), in cycling order. */
    private static final String[][] FILTERS = {{"Guys", "#4A90E2"}, {"Girls", "#F06292"}};

    private final StubServer server;

    Views(StubServer server) {
        this.server = server;
    }

    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, as AppUtils.getTimeSince parses it. */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    JSONObject auth(User u) throws JSONException {
        return new JSONObject()
                .put("token", new JSONObject().put("key", u.token))
                .put("id", u.id)
                .put("username", u.username)
                .put("gender", u.gender);
    }

    JSONObject user(User u) throws JSONException {
        Campus campus = server.campusById(u.campusId);
        return new JSONObject()
                .put("id", u.id)
                .put("username", u.username)
                .put("gender", u.gender)
                .put("karma", u.karma)
                .put("phone_number", orNull(u.phoneNumber))
                .put("gcm_token", orNull(u.gcmToken))
                .put("denied_push_notifications", orNull(u.deniedPushNotifications))
                .put("university", campus == null ? JSONObject.NULL : campus(campus))
                .put("verified_university", u.verifiedCampus);
    }

    JSONObject userInfo(User u) throws JSONException {
        Campus campus = server.campusById(u.campusId);
        return new JSONObject()
                .put("username", u.username)
                .put("gender", u.gender)
                .put("karma", u.karma)
                .put("university", campus == null ? JSONObject.NULL : campus(campus));
    }

    JSONObject campus(Campus c) throws JSONException {
        return new JSONObject().put("id", c.id).put("name", c.name).put("name_short", c.nameShort);
    }

    /** A feeds/ item. */
    JSONObject feedItem(Feed f, User me) throws JSONException {
        return feed(f).put("subscribed", me.subscribedFeeds.contains(f.id));
    }

    /** The feed object inside a poll. */
    JSONObject feed(Feed f) throws JSONException {
        int responses = 0;
        for (Poll p : server.polls) {
            if (p.feedId == f.id && !p.deleted) responses += server.totalVotes(p);
        }
        return new JSONObject()
                .put("id", f.id)
                .put("name", f.name)
                .put("category", f.category)
                .put("image_source", server.imageUrl(f.image))
                .put("response_count", responses);
    }

    JSONObject announcement(Announcement a) throws JSONException {
        return new JSONObject()
                .put("feed", String.valueOf(a.feedId))
                .put("message", a.message)
                .put("image_url", server.imageUrl(a.image));
    }

    JSONArray polls(List<Poll> list, User me) throws JSONException {
        JSONArray result = new JSONArray();
        for (Poll p : list) result.put(poll(p, me));
        return result;
    }

    JSONObject poll(Poll p, User me) throws JSONException {
        int n = p.options.size();
        int[] counts = new int[n];
        int[][] byGender = new int[FILTERS.length][n];
        Integer myAnswer = null;
        for (Vote v : server.votes) {
            if (v.pollId != p.id) continue;
            counts[v.option]++;
            if (v.gender >= 0 && v.gender < FILTERS.length) byGender[v.gender][v.option]++;
            if (v.userId == me.id) myAnswer = v.option;
        }

        JSONArray options = new JSONArray();
        JSONArray optionCounts = new JSONArray();
        JSONArray ordering = new JSONArray();
        for (int i = 0; i < n; i++) {
            options.put(p.options.get(i));
            optionCounts.put(counts[i]);
            ordering.put(i);
        }

        // One breakdown per gender the poll is open to.
        JSONArray filters = new JSONArray();
        for (int g = 0; g < FILTERS.length; g++) {
            if (p.gender != 2 && p.gender != g) continue;
            JSONArray genderCounts = new JSONArray();
            int total = 0;
            for (int i = 0; i < n; i++) {
                genderCounts.put(byGender[g][i]);
                total += byGender[g][i];
            }
            filters.put(new JSONObject()
                    .put("label_short", FILTERS[g][0])
                    .put("color", FILTERS[g][1])
                    .put("total", total)
                    .put("option_counts", genderCounts));
        }

        Favorite favorite = null;
        int favoriteCount = 0;
        for (Favorite f : server.favorites) {
            if (f.pollId != p.id) continue;
            favoriteCount++;
            if (f.userId == me.id) favorite = f;
        }

        boolean recycled = false;
        int recycleCount = 0;
        for (Recycle r : server.recycles) {
            if (r.pollId != p.id) continue;
            recycleCount++;
            if (r.userId == me.id) recycled = true;
        }

        List<Comment> comments = server.commentsOf(p);
        Comment top = null;
        int topCount = Integer.MIN_VALUE;
        for (Comment c : comments) {
            int count = server.commentCount(c);
            if (count > topCount) {
                top = c;
                topCount = count;
            }
        }

        return new JSONObject()
                .put("id", p.id)
                .put("question", p.question)
                .put("options", options)
                .put("option_counts", optionCounts)
                .put("option_ordering", ordering)
                .put("gender", p.gender)
                .put("deleted", p.deleted)
                .put("deletable", p.authorId == me.id)
                .put("recyclable", p.authorId != me.id)
                .put("recycled", recycled)
                .put("recycle_count", recycleCount)
                .put("favorite", favorite == null ? JSONObject.NULL : favorite(favorite))
                .put("favorite_count", favoriteCount)
                .put("response", myAnswer == null ? JSONObject.NULL : new JSONObject().put("response", (int) myAnswer))
                .put("comment_count", comments.size())
                .put("top_comment", top == null ? JSONObject.NULL : topComment(top, topCount))
                .put("banner", orNull(p.banner))
                .put("created_date", date(p.created))
                .put("picture_question", p.picture == null ? JSONObject.NULL : server.imageUrl(p.picture))
                .put("filters", filters)
                .put("feed", feed(server.feedById(p.feedId)));
    }

    private JSONObject topComment(Comment c, int count) throws JSONException {
        return new JSONObject()
                .put("id", c.id)
                .put("text", c.text)
                .put("count", count)
                .put("user", author(server.userById(c.authorId)));
    }

    JSONObject comment(Comment c, User me) throws JSONException {
        Integer myVote = null;
        for (CommentVote v : server.commentVotes) {
            if (v.commentId == c.id && v.userId == me.id) myVote = v.vote;
        }
        JSONObject result = new JSONObject()
                .put("id", c.id)
                .put("poll", c.pollId)
                .put("text", c.text)
                .put("count", server.commentCount(c))
                .put("deletable", c.authorId == me.id)
                .put("created_date", date(c.created))
                .put("user", author(server.userById(c.authorId)));
        // Left out rather than null when the user hasn't voted: JsonUtils.getObjectOr logs an
        // error for a null, and reads a missing key as "no vote" quietly.
        if (myVote != null) result.put("vote", new JSONObject().put("vote", (int) myVote));
        return result;
    }

    /** A comment's author as comments show it; the handle is the author's school, if any. */
    private JSONObject author(User u) throws JSONException {
        Campus campus = u == null ? null : server.campusById(u.campusId);
        String school = campus == null ? "" : campus.nameShort;
        return new JSONObject()
                .put("university_short", school)
                .put("karma", u == null ? 0 : u.karma)
                .put("gender", u == null ? -1 : u.gender)
                .put("handle", school);
    }

    JSONObject favorite(Favorite f) throws JSONException {
        return new JSONObject().put("id", f.id).put("poll", f.pollId).put("created_date", date(f.created));
    }

    JSONObject notification(Notification n) throws JSONException {
        return new JSONObject()
                .put("id", n.id)
                .put("title", n.title)
                .put("body", n.body)
                .put("emoji", n.emoji)
                .put("created_date", n.created == 0 ? null : date(n.created))
                .put("poll_id", n.pollId)
                .put("feed_id", n.feedId);
    }
}
