/*
 * Shared constant values for the app: integer codes for genders, vote direction, feed and screen
 * types and a permission request, string keys, screen names and feed ids, and the set of feed
 * categories counted as home feeds. No logic runs here beyond building that set once when the
 * class loads.
 */
package com.elraria.elraria;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RequiresApi(api = Build.VERSION_CODES.M)
public class Constants {
    public final static int MAKE_A_POLL = 1099;
    public final static int GENDER_MALE = 0;
    public final static int GENDER_FEMALE = 1;
    public final static int GENDER_UNKNOWN = -1;
    /**
     * Kept apart from the gender codes 0, 1 and -1, so a poll meant for everyone is never mistaken
     * for one gender.
     */
    public final static int POLL_GENDER_ALL = 2;
    public static final int VOTE_UP = 1;
    public static final int VOTE_DOWN = 0;
    /**
     * Value 1 is not used by any type in this series.
     */
    @Deprecated
    public final static int TYPE_LOCAL = 0;
    public final static int TYPE_UNIVERSITY = 2;
    public final static int TYPE_MY_PROFILE = 3;
    public final static int TYPE_SHARED = 4;
    public final static int TYPE_FEATURED = 5;
    public final static int TYPE_FEATURED_AREA = 6;
    public final static int TYPE_FAVORITE = 7;
    public final static int TYPE_COMMENTED = 8;
    /**
     * Continues the numbering after TYPE_COMMENTED, so these two codes never collide with the feed
     * type values above.
     */
    public final static int MY_POLLS = 9;
    public final static int MY_COMMENTED_POLLS = 10;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 100;
    public final static String RELOAD_FEEDS = "reload feeds";
    public static final String KEY_TYPE = "type";
    public static final String MAIN_ACTIVITY_NAME = "WGMainActivity";
    /**
     * Feed ids are digit strings, not ints, so compare them with equals.
     */
    public static final String FEED_ID_LOCAL = "1";
    public static final String FEED_ID_UNIVERSITY = "5";
    public static final String PRIVATE = "3";
    public static final String SCREEN_ONBOARDING_POPUP = "ONBOARDING_POPUP_SCREEN";
    public static final String SCREEN_ONBOARDING_GENDER_POLL = "ONBOARDING_GENDER_POLL_SCREEN";
    public static final String SCREEN_ONBOARDING_TUTORIAL = "ONBOARDING_TUTORIAL_SCREEN";
    public static final String SCREEN_ONBOARDING_POST_POLL = "ONBOARDING_POST_POLL_SCREEN";
    public static final String SCREEN_HOME = "HOME_SCREEN";
    public static final String SCREEN_POST_POLL = "POST_POLL";
    public static final String SCREEN_SETTINGS = "SETTINGS_SCREEN";
    public static final String SHOW_WINSTON_POST_POLL_TUTORIAL = "showWinstonPopUPForPostPoll";
    public static final String USER_RANK_NAME = "rank";
    public final static int FEED_CATEGORY_LOCAL = 0;
    public final static int FEED_CATEGORY_FEATURED = 1;
    public final static int FEED_CATEGORY_CAMPUS = 5;
    public final static int FEED_CATEGORY_ALL = 7;
    /**
     * Holds categories 5, 1 and 0; FEED_CATEGORY_ALL (7) is not a member, so contains(7) is false.
     */
    public final static Set<Integer> HOME_FEEDS_SET = new HashSet<>(Arrays.asList(FEED_CATEGORY_CAMPUS, FEED_CATEGORY_FEATURED, FEED_CATEGORY_LOCAL));

}
