/*
 * Holds static helpers for karma ranks and for relative timestamps. The ranks table lists tiers in
 * ascending upperBound order. rankTag scans it for the first bound above a karma value, and rank
 * maps that index back to an entry. getTimeSince parses a UTC timestamp string, while
 * getShortTimeSince takes a Date. Both reduce the elapsed time to one compact unit such as "3d".
 */
package com.elraria.helpers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * One karma tier. upperBound is exclusive, and the tier starts where the previous entry's
     * upperBound ends, so the first tier takes everything below 250.
     */
    public static class Rank {

        public final String name;
        public final String description;
        public final String image;
        public final int upperBound;


        public Rank(String name, String desc, String image, int upperBound) {
            this.name = name;
            this.description = desc;
            this.image = image;
            this.upperBound = upperBound;
        }
    }

    /**
     * Must stay sorted by ascending upperBound, because rankTag returns the first entry whose
     * bound exceeds the karma.
     */
    public static Rank[] ranks = new Rank[] {
        new Rank("Freshmeat", "Hello, my name is Winston Goodly.", "freshmeat", 250),
        new Rank("Basic", "Follow me on Insta @sampleuser!", "basic", 750),
        new Rank("Pledge", "Thank you, sir! May I have another?", "pledge", 1500),
        new Rank("Lingering alum", "You'll never get rid of me.", "alum", 2500),
        new Rank("IM all-star", "We ain't come to play school.", "im_all_star", 3750),
        new Rank("Campus po", "Sir, step away from the bicycle.", "cop", 5250),
        new Rank("Student council", "With great power comes great responsibility.", "student_council", 8000),
        new Rank("School mascot", "I'm pretty much on the team.", "mascot", 10250),
        new Rank("Drop-out prodigy", "It's like Facebook, but for pugs.", "dropout", 12750),
        new Rank("5th year frat-star", "Is it too late to switch my major?", "fifth_year", 15500),
        new Rank("WG intern", "You've earned it! Email us and verify your username to apply.", "intern", 18500),
        new Rank("Top doggy", "Life's good at the top.", "top_doggy", 10000000)
    };



    /**
     * Returns "" and logs when the text does not match the pattern, which needs milliseconds and a
     * trailing literal Z.
     */
    public static String getTimeSince(String created_date) throws ParseException {

        SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The pattern matches Z as a literal rather than parsing it as a zone, so UTC has to be
        // set here for the parsed instant to be read as UTC.
        sdf_in.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date start_date = null;
        try {
            start_date = sdf_in.parse(created_date);
        } catch (ParseException ex) {
            Log.e(TAG, "", ex);
            return "";
        }

        Date current_date = new Date(System.currentTimeMillis());

        // Find the difference in milliseconds
        long diff = current_date.getTime() - start_date.getTime();

        // Each unit is the remainder within the next larger unit. For a diff of 90,061,000 ms this
        // gives 1s, 1m, 1h, 1d and 0w, and the chain below prints "1d".
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000) % 7;
        // Weeks are not reduced by any larger unit, so 30 days shows as "4w".
        long diffWeeks = diff / (7 * 24 * 60 * 60 * 1000);

        String timeText = "";

        // Only the largest nonzero unit is kept, and smaller units are dropped.
        if (diffWeeks > 0) {
            timeText = diffWeeks + "w";
        } else if(diffDays > 0) {
            timeText = diffDays + "d";
        } else if(diffHours > 0) {
            timeText = diffHours + "h";
        } else if(diffMinutes > 0) {
            timeText = diffMinutes + "m";
        } else {
            // Clamp dates slightly in the future to zero
            if (diffSeconds < 0) {
                diffSeconds = 0;
            }
            timeText = diffSeconds + "s";
        }


        return timeText;
    }

    /**
     * Uses the same unit breakdown and output format as getTimeSince, but starts from a Date
     * instead of parsing text.
     */
    public static String getShortTimeSince(Date start_date) throws ParseException {

        Date current_date = new Date(System.currentTimeMillis());
        long diff = current_date.getTime() - start_date.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000) % 7;
        long diffWeeks = diff / (7 * 24 * 60 * 60 * 1000);

        String timeText = "";

        if (diffWeeks > 0) {
            timeText = diffWeeks + "w";
        } else if(diffDays > 0) {
            timeText = diffDays + "d";
        } else if(diffHours > 0) {
            timeText = diffHours + "h";
        } else if(diffMinutes > 0) {
            timeText = diffMinutes + "m";
        } else {
            // Clamp dates slightly in the future to zero
            if (diffSeconds < 0) {
                diffSeconds = 0;
            }
            timeText = diffSeconds + "s";
        }


        return timeText;
    }


    /**
     * Returns the index of the first rank whose upperBound exceeds karma. Karma 800 passes 250 and
     * 750 and stops at 1500, giving 2 (Pledge). Karma at or above the last bound yields
     * ranks.length.
     */
    public static int rankTag(double karma) {
        for(int i = 0; i < ranks.length; ++i) {
            if(karma < ranks[i].upperBound) return i;
        }
        return ranks.length;
    }

    public static Rank rank(double karma) {
        return ranks[rankTag(karma)];
    }
}
