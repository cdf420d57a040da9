/*
 * Tests AppUtils' rank lookup and age text. The ago helper formats a moment the given number of
 * milliseconds before now as a UTC timestamp. The time test feeds it to getTimeSince while the
 * default zone is moved off UTC, so a parse that relies on the device zone would fail.
 */
package com.elraria;

import com.elraria.helpers.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The rank a karma earns and the age shown on cards and comments. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static String ago(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void rankTagTakesTheFirstBoundAboveTheKarma() {
        assertEquals(0, AppUtils.rankTag(249.9));
        // A karma of exactly 250 already gives tag 1, while 249.9 stays at 0.
        assertEquals(1, AppUtils.rankTag(250));
        assertEquals("Pledge", AppUtils.ranks[AppUtils.rankTag(800)].name);
        assertEquals(10, AppUtils.rankTag(18499));
        assertEquals("Top doggy", AppUtils.ranks[AppUtils.rankTag(18500)].name);
        // Karma past every bound yields ranks.length, one beyond the last index of ranks.
        assertEquals(AppUtils.ranks.length, AppUtils.rankTag(10000000));
    }

    @Test
    public void timeSinceShowsTheLargestUnitInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, and only the largest unit
            // shows.
            assertEquals("1d", AppUtils.getTimeSince(ago(90061000L)));
            assertEquals("1w", AppUtils.getTimeSince(ago(8 * 86400000L)));
            assertEquals("3h", AppUtils.getTimeSince(ago(3 * 3600000L + 5000)));
            assertEquals("2m", AppUtils.getTimeSince(ago(150000L)));
            assertEquals("30s", AppUtils.getTimeSince(ago(30000L)));
            // A negative value places the timestamp in the future, which reads as 0s.
            assertEquals("0s", AppUtils.getTimeSince(ago(-90000L)));
            assertEquals("", AppUtils.getTimeSince("yesterday"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
