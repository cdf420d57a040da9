// Stand-in for the app's REST backend, which can't be had here: test code only, never packaged
// into the app.
package com.elraria.stubserver;

import com.elraria.stubserver.Model.Announcement;
import com.elraria.stubserver.Model.Campus;
import com.elraria.stubserver.Model.Comment;
import com.elraria.stubserver.Model.Feed;
import com.elraria.stubserver.Model.Poll;
import com.elraria.stubserver.Model.User;
import com.elraria.stubserver.Model.Vote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fills a StubServer's state from seed.json. Seed times are minutes before the load; seed votes
 * come from an anonymous crowd (userId 0), counted per option for guys and for girls.
 */
final class Seed {

    private Seed() {
    }

    static void load(StubServer server, JSONObject seed) throws JSONException {
        long now = System.currentTimeMillis();

        JSONObject images = seed.getJSONObject("images");
        for (Iterator<String> names = images.keys(); names.hasNext(); ) {
            String name = names.next();
            server.images.put(name, images.getString(name));
        }

        JSONArray campuses = seed.getJSONArray("campuses");
        for (int i = 0; i < campuses.length(); i++) {
            JSONObject o = campuses.getJSONObject(i);
            Campus c = new Campus();
            c.id = o.getInt("id");
            c.name = o.getString("name");
            c.nameShort = o.getString("name_short");
            c.lat = o.getDouble("lat");
            c.lon = o.getDouble("lon");
            c.emailDomain = o.getString("email_domain");
            server.campuses.add(c);
        }

        JSONArray feeds = seed.getJSONArray("feeds");
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject o = feeds.getJSONObject(i);
            Feed f = new Feed();
            f.id = o.getInt("id");
            f.name = o.getString("name");
            f.category = o.getInt("category");
            f.image = o.getString("image");
            server.feeds.add(f);
        }

        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject o = users.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id");
            u.username = o.getString("username");
            u.token = o.getString("token");
            u.gender = o.getInt("gender");
            u.phoneNumber = o.optString("phone_number", null);
            u.campusId = o.optInt("campus", 0);
            u.verifiedCampus = u.campusId != 0;
            u.karma = o.optInt("karma", 0);
            JSONArray subscribed = o.optJSONArray("subscribed");
            for (int j = 0; subscribed != null && j < subscribed.length(); j++) {
                u.subscribedFeeds.add(subscribed.getInt(j));
            }
            server.users.add(u);
            server.nextUserId = Math.max(server.nextUserId, u.id + 1);
        }

        JSONArray polls = seed.getJSONArray("polls");
        for (int i = 0; i < polls.length(); i++) {
            JSONObject o = polls.getJSONObject(i);
            Poll p = new Poll();
            p.id = o.getInt("id");
            p.feedId = o.getInt("feed");
            p.authorId = o.optInt("author", 0);
            p.question = o.getString("question");
            JSONArray options = o.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) p.options.add(options.getString(j));
            p.gender = o.getInt("gender");
            p.created = now - o.getLong("minutes_ago") * 60000L;
            p.campusId = o.optInt("campus", 0);
            p.banner = o.isNull("banner") ? null : o.getString("banner");
            p.picture = o.isNull("picture") ? null : o.getString("picture");
            p.lat = o.optDouble("lat", 0);
            p.lon = o.optDouble("lon", 0);
            server.polls.add(p);
            server.nextPollId = Math.max(server.nextPollId, p.id + 1);

            JSONObject crowd = o.getJSONObject("votes");
            addCrowdVotes(server, p, 0, crowd.getJSONArray("guys"));
            addCrowdVotes(server, p, 1, crowd.getJSONArray("girls"));
        }

        JSONArray comments = seed.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject o = comments.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getInt("id");
            c.pollId = o.getInt("poll");
            c.authorId = o.getInt("author");
            c.text = o.getString("text");
            c.created = now - o.getLong("minutes_ago") * 60000L;
            c.baseCount = o.optInt("count", 0);
            server.comments.add(c);
            server.nextCommentId = Math.max(server.nextCommentId, c.id + 1);
        }

        JSONArray announcements = seed.getJSONArray("announcements");
        for (int i = 0; i < announcements.length(); i++) {
            JSONObject o = announcements.getJSONObject(i);
            Announcement a = new Announcement();
            a.feedId = o.getInt("feed");
            a.message = o.getString("message");
            a.image = o.getString("image");
            server.announcements.add(a);
        }
    }

    private static void addCrowdVotes(StubServer server, Poll p, int gender, JSONArray counts) throws JSONException {
        for (int option = 0; option < counts.length(); option++) {
            for (int k = 0; k < counts.getInt(option); k++) {
                Vote v = new Vote();
                v.pollId = p.id;
                v.userId = 0;
                v.gender = gender;
                v.option = option;
                v.created = p.created;
                server.votes.add(v);
            }
        }
    }
}
