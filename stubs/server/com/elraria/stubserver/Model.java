// Stand-in for the app's REST backend, which can't be had here: test code only, never packaged
// into the app.
package com.elraria.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The stub server's state objects. Plain public fields, so tests can read and change them
 * (hold the StubServer's lock, synchronized (server) { ... }, while the app may be calling it).
 * Times are epoch milliseconds; an id of 0 means "none".
 */
public final class Model {

    private Model() {
    }

    /** A school: nearest-first in campuses/, joinable from nearby or by an email at its domain. */
    public static class Campus {
        public int id;
        public String name;
        public String nameShort;
        public double lat;
        public double lon;
        public String emailDomain;
    }

    /** A feed; category 0 local, 1 global, 3 private, 5 campus, 7 all, others explore. */
    public static class Feed {
        public int id;
        public String name;
        public int category;
        /** Name of the placeholder image served at /images/NAME.png. */
        public String image;
    }

    public static class User {
        public int id;
        public String username;
        /** Session key, sent back as "Authorization: Token KEY". */
        public String token;
        /** 0 guys, 1 girls. */
        public int gender;
        public String phoneNumber;
        /** Joined campus, 0 when none. */
        public int campusId;
        public boolean verifiedCampus;
        public int karma;
        public String gcmToken;
        public Boolean deniedPushNotifications;
        public boolean deleted;
        public final Set<Integer> subscribedFeeds = new LinkedHashSet<>();
        /** Polls this user removed from their lists. */
        public final Set<Integer> hiddenPolls = new LinkedHashSet<>();
    }

    public static class Poll {
        public int id;
        public int feedId;
        /** 0 for seed polls without an author. */
        public int authorId;
        public String question;
        public final List<String> options = new ArrayList<>();
        /** 0 guys, 1 girls, 2 all. */
        public int gender;
        public long created;
        /** The author's campus (campus feed polls), 0 when none. */
        public int campusId;
        /** Place text shown on the card, or null. */
        public String banner;
        /** Image name for picture_question, or null. */
        public String picture;
        public double lat;
        public double lon;
        public boolean deleted;
        /** For a recycled copy: the poll it was asked again from, else 0. */
        public int recycledFrom;
    }

    /** One answer to a poll. userId 0 for the seed crowd's votes. */
    public static class Vote {
        public int pollId;
        public int userId;
        public int gender;
        public int option;
        public long created;
    }

    public static class Comment {
        public int id;
        public int pollId;
        public int authorId;
        public String text;
        public long created;
        public boolean deleted;
        /** Seed score added to the votes (count = base + ups - downs). */
        public int baseCount;
    }

    /** vote 1 up, 0 down. */
    public static class CommentVote {
        public int commentId;
        public int userId;
        public int vote;
    }

    public static class Favorite {
        public int id;
        public int pollId;
        public int userId;
        public long created;
    }

    /** A poll asked again in the local feed from a place ("lat,lon" rounded to 3 decimals). */
    public static class Recycle {
        public int pollId;
        /** The first poll of the recycling chain; one recycle per root and place. */
        public int rootId;
        public int userId;
        public int newPollId;
        public String place;
        public long created;
    }

    /** A report of a poll (commentId 0) or of a comment (pollId 0). */
    public static class Report {
        public int userId;
        public int pollId;
        public int commentId;
        public int reportType;
        public long created;
    }

    public static class Notification {
        public int id;
        public int userId;
        public String title;
        public String body;
        public String emoji;
        public long created;
        public int pollId;
        public int feedId;
    }

    /** A message sent to contact/ (userId 0 when sent without a known token). */
    public static class Message {
        public int userId;
        public String name;
        public String email;
        public String message;
        public long created;
    }

    public static class Announcement {
        public int feedId;
        public String message;
        public String image;
    }

    /** A code mailed to a school address in the campus join; used once. */
    public static class CampusCode {
        public int userId;
        public int campusId;
        public String email;
        public String code;
        public boolean used;
    }
}
