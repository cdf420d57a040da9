/*
 * Sends each app analytics event to up to three backends: Amplitude with a JSONObject of
 * properties, Fabric Answers as custom, content-view or level events, and Firebase Analytics with
 * a Bundle. Three static initializers set up the SDKs once at startup. initializedFirebase fills a
 * static FirebaseAnalytics field that most log methods read with no null check, so it must run
 * before any of them. Callers reach the log methods through the lazily built singleton from
 * getInstance, but all shared state is static. getFeedTypeString turns an integer feed code into
 * the name sent to Amplitude, while Firebase bundles keep the raw integer.
 */
package com.elraria.helpers;

import android.app.Application;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.digits.sdk.android.Digits;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.elraria.elraria.WGApplication;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so every log method depends only on the static SDK handles and the
 * static FirebaseAnalytics field.
 */
public class WGCompositeTracker {

    /**
     * Stays null until the first getInstance call creates the object, which is then reused for the
     * rest of the process.
     */
    private static WGCompositeTracker tracker = null;

    // Firebase analytics
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private WGCompositeTracker() {
    }

    /**
     * On the first call the instance is created; every later call returns that same object.
     */
    public static WGCompositeTracker getInstance() {
        if (tracker == null) {
            tracker = new WGCompositeTracker();
        }
        return tracker;
    }

    //fabric auth keys
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    /**
     * Used together with TWITTER_KEY in initializedFabric to build the TwitterAuthConfig that the
     * TwitterCore kit is registered with.
     */
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";


    /**
     * Maps a feed code to the name that is logged, for example 7 gives "FAVOURITE_FEED" and 2
     * gives "UNIVERSITY_FEED". Codes with no case, such as 1, 6, negative values or anything above
     * 10, fall through the switch and return null. Callers put the result into an Amplitude
     * JSONObject, and Android's JSONObject.put with a null value leaves the key out, so such an
     * event reaches Amplitude without FEED_TYPE.
     */
    public static String getFeedTypeString(int feedType) {
        String feedTypeString = null;
        switch (feedType) {
            case 0:
                feedTypeString = "LOCAL_FEED";
                break;
            case 2:
                feedTypeString = "UNIVERSITY_FEED";
                break;
            case 7:
                feedTypeString = "FAVOURITE_FEED";
                break;
            case 4:
                feedTypeString = "GLOBAL_FEED";
                break;
            case 3:
                feedTypeString = "MY_POLLS_FEED";
                break;
            case 8:
                feedTypeString = "MY_COMMENTED_FEED";
                break;
            case 10:
                feedTypeString = "MY_COMMENTED_POLLS";
                break;
            case 5:
                feedTypeString = "FEATURED_FEED";
                break;
            case 9:
                feedTypeString = "MY_POLLS_LIST";
                break;
        }
        return feedTypeString;
    }

    //This sets the key on amplitude and initialises it.  Do this once
    public static void initializedAmplitude(Application application) {
        // Amplitude is initialized with the application context and the API key, and then
        // configured on the same shared instance.
        Amplitude.getInstance().initialize(application.getApplicationContext(), "YOUR_AMPLITUDE_API_KEY");
        // enableForegroundTracking hooks into the Application's activity lifecycle callbacks so
        // Amplitude can tell when the app is in the foreground. trackSessionEvents(true) then
        // makes it log its own session start and end events next to the events sent from this
        // class.
        Amplitude.getInstance().enableForegroundTracking(application);
        Amplitude.getInstance().trackSessionEvents(true);
    }

    //This sets the key on Fabric and initialises it.  Do this once
    public static void initializedFabric(Application application) {
        // The auth config is built from the two static constants and handed only to the
        // TwitterCore kit.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // All three kits are registered in one Fabric.with call. Answers, which most log methods
        // call through Answers.getInstance(), comes in with the Crashlytics kit, so those calls
        // depend on this setup having run.
        Fabric.with(application.getApplicationContext(), new TwitterCore(authConfig), new Digits.Builder().build(), new Crashlytics());
    }

    //This sets the key on Firebase and initialises it.  Do this once
    public static void initializedFirebase(WGApplication application) {
        // Replaces the static handle on each call. Until the first call it is null, and every
        // method that calls mFirebaseAnalytics.logEvent would then throw a NullPointerException.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }


    @Deprecated
    public void setUserId(String userId) {
    }

    /**
     * FEED_ID is sent as an integer in all three payloads. Amplitude gets it in a JSONObject,
     * Answers as a custom attribute and Firebase in a Bundle, all under the event name VISIT_FEED.
     */
    public void logFeedVisit(int feedType, int feedID) {
        JSONObject eventProperties = new JSONObject();
        // A JSONException from put is caught and dropped. The event is still sent to every backend
        // with whatever properties were added before the failure. Each later method repeats this
        // pattern.
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("VISIT_FEED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("VISIT_FEED").putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("VISIT_FEED", bundle);
    }

    /**
     * The page string becomes part of the event name. For example, "SETTINGS" produces the
     * Amplitude and Firebase event "VISIT_SETTINGS", while Answers records a content view named
     * "SETTINGS" of type "Page". Firebase receives null parameters.
     */
    public void logPageVisit(String page) {
        Amplitude.getInstance().logEvent("VISIT_" + page);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(page)
                .putContentType("Page"));
        mFirebaseAnalytics.logEvent("VISIT_" + page, null);
    }

    /**
     * Amplitude receives the feed name, but Answers and Firebase receive the raw code. For
     * feedType 4, Amplitude gets FEED_TYPE "GLOBAL_FEED", while Answers and Firebase both get
     * FEED_TYPE 4.
     */
    public void logFavourite(int feedType) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_FAVORITE", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_FAVORITE").putCustomAttribute("FEED_TYPE", feedType));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_TYPE", feedType);
        mFirebaseAnalytics.logEvent("ACTION_FAVORITE", bundle);
    }

    /**
     * Same layout as logFavourite, under ACTION_OPEN_COMMENTS. For an unmapped code such as 1, the
     * Amplitude properties end up empty, while Answers and Firebase still carry the value 1.
     */
    public void logCommentsOpenOnFeedType(int feedType) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_OPEN_COMMENTS", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_OPEN_COMMENTS").putCustomAttribute("FEED_TYPE", feedType));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_TYPE", feedType);
        mFirebaseAnalytics.logEvent("ACTION_OPEN_COMMENTS", bundle);
    }

    public void logEllipsisOpen(String FeedType, String POLLID, String voteCommentCount) {
    }

    public void logNotficationCellOpen(int commentCount) {
    }

    /**
     * POLL_ID and FEED_ID are strings in every payload, and FEED_TYPE is the name for Amplitude
     * and the integer for Answers and Firebase. A null string is dropped from the Amplitude JSON,
     * whereas Bundle.putString stores null as a value.
     */
    public void logReportPollSelect(String POLL_ID, int feedType, String feedID) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("POLL_ID", POLL_ID);
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_SELECT_REPORT_POLL", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_SELECT_REPORT_POLL")
                .putCustomAttribute("FEED_TYPE", feedType)
                .putCustomAttribute("POLL_ID", POLL_ID)
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putString("POLL_ID", POLL_ID);
        mFirebaseAnalytics.logEvent("ACTION_SELECT_REPORT_POLL", bundle);
    }

    /**
     * Uses the same field layout as logReportPollSelect, with the event name POLL_SHARE in all
     * three backends.
     */
    public void pollShare(String POLL_ID, int feedType, String feedID) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("POLL_ID", POLL_ID);
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("POLL_SHARE", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("POLL_SHARE").
                putCustomAttribute("FEED_TYPE", feedType)
                .putCustomAttribute("POLL_ID", POLL_ID)
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putString("POLL_ID", POLL_ID);
        mFirebaseAnalytics.logEvent("POLL_SHARE", bundle);
    }

    /**
     * In this method Answers gets FEED_TYPE as the feed name string, not the integer sent by
     * pollShare and logReportPollSelect. The Firebase bundle still uses the integer code.
     */
    public void logDeletePollSelect(String POLL_ID, int feedType, String feedID) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("POLL_ID", POLL_ID);
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_SELECT_DELETE_POLL", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_SELECT_DELETE_POLL")
                .putCustomAttribute("FEED_TYPE", feedTypeString)
                .putCustomAttribute("POLL_ID", POLL_ID)
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putString("POLL_ID", POLL_ID);
        mFirebaseAnalytics.logEvent("ACTION_SELECT_DELETE_POLL", bundle);
    }

    /**
     * The chosen report option text goes out as REPORT_OPTION beside the poll ID. Amplitude and
     * Answers get the feed name, and Firebase gets the integer code.
     */
    public void logReportPollOption(String pollID, int feedType, String checkboxString) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("POLL_ID", pollID);
            eventProperties.put("REPORT_OPTION", checkboxString);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_REPORT_POLL", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_REPORT_POLL")
                .putCustomAttribute("FEED_TYPE", feedTypeString)
                .putCustomAttribute("POLL_ID", pollID)
                .putCustomAttribute("REPORT_OPTION", checkboxString));

        Bundle bundle = new Bundle();
        bundle.putString("REPORT_OPTION", checkboxString);
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putString("POLL_ID", pollID);
        mFirebaseAnalytics.logEvent("ACTION_REPORT_POLL", bundle);
    }


    /**
     * Logs a comment ID with the feed name for Amplitude and Answers, and with the integer code
     * for Firebase.
     */
    public void logReportCommentSelect(String commentID, int feedType) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("COMMENT_ID", commentID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_SELECT_REPORT_COMMENT", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_SELECT_REPORT_COMMENT")
                .putCustomAttribute("FEED_TYPE", feedTypeString)
                .putCustomAttribute("COMMENT_ID", commentID));

        Bundle bundle = new Bundle();
        bundle.putString("COMMENT_ID", commentID);
        bundle.putInt("FEED_TYPE", feedType);
        mFirebaseAnalytics.logEvent("ACTION_SELECT_REPORT_COMMENT", bundle);
    }

    /**
     * Same payload layout as logReportCommentSelect, under the event name
     * ACTION_SELECT_DELETE_COMMENT.
     */
    public void logDeleteCommentSelect(String commentID, int feedType) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("COMMENT_ID", commentID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_SELECT_DELETE_COMMENT", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_SELECT_DELETE_COMMENT")
                .putCustomAttribute("FEED_TYPE", feedTypeString)
                .putCustomAttribute("COMMENT_ID", commentID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putString("COMMENT_ID", commentID);
        mFirebaseAnalytics.logEvent("ACTION_SELECT_DELETE_COMMENT", bundle);
    }

    /**
     * The parameter order here is option text, feed type, comment ID, which is not the order used
     * by logReportPollOption (poll ID, feed type, option text). Callers that switch between the
     * two must reorder their arguments.
     */
    public void logReportCommentOption(String checkBoxString, int feedType, String commentID) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("REPORT_OPTION", checkBoxString);
            eventProperties.put("COMMENT_ID", commentID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_REPORT_COMMENT", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_REPORT_COMMENT")
                .putCustomAttribute("FEED_TYPE", feedTypeString)
                .putCustomAttribute("COMMENT_ID", commentID)
                .putCustomAttribute("REPORT_OPTION", checkBoxString));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putString("COMMENT_ID", commentID);
        mFirebaseAnalytics.logEvent("ACTION_REPORT_COMMENT", bundle);
    }


    /**
     * The vote count is stored as an integer under COMMENT_VOTE. A call with voteCount 1 and
     * feedType 0 sends COMMENT_VOTE 1 everywhere, FEED_TYPE "LOCAL_FEED" to Amplitude and
     * FEED_TYPE 0 to Firebase.
     */
    public void logCommentVote(int voteCount, int feedType, String feedID) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("COMMENT_VOTE", voteCount);
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_COMMENT_VOTE", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_COMMENT_VOTE")
                .putCustomAttribute("COMMENT_VOTE", voteCount)
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_TYPE", feedType);
        bundle.putInt("COMMENT_VOTE", voteCount);
        mFirebaseAnalytics.logEvent("ACTION_COMMENT_VOTE", bundle);
    }


    /**
     * Posts the poll ID and the feed ID as strings, with the feed type name for Amplitude and
     * Answers.
     */
    public void logCommentPost(String pollID, int feedType, String feedID) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedTypeString);
            eventProperties.put("FEED_ID", feedID);
            eventProperties.put("POLL_ID", pollID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_COMMENT_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_COMMENT_POST")
                .putCustomAttribute("FEED_TYPE", feedTypeString)
                .putCustomAttribute("POLL_ID", pollID)
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        bundle.putString("POLL_ID", pollID);
        mFirebaseAnalytics.logEvent("ACTION_COMMENT_POST", bundle);
    }


    /**
     * Here the feed ID is a String, so the Firebase FEED_ID for ACTION_COMMENT_VISIT is a string
     * value, while VISIT_FEED in logFeedVisit sends an int.
     */
    public void logCommentVisit(String feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_COMMENT_VISIT", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_COMMENT_VISIT")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("ACTION_COMMENT_VISIT", bundle);
    }


    /**
     * The feed type arrives already as a string and is passed through unchanged, without
     * getFeedTypeString, so Firebase gets it through putString.
     */
    public void logOpenPostView(String feedType) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedType);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("VISIT_POLL_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("VISIT_POLL_POST")
                .putCustomAttribute("FEED_TYPE", feedType));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_TYPE", feedType);
        mFirebaseAnalytics.logEvent("VISIT_POLL_POST", bundle);
    }


    /**
     * Mirrors logOpenPostView under the event name ACTION_CANCEL_POLL_POST, with the same string
     * FEED_TYPE in all three payloads.
     */
    public void logCancelPostView(String feedType) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_TYPE", feedType);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_CANCEL_POLL_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_CANCEL_POLL_POST")
                .putCustomAttribute("FEED_TYPE", feedType));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_TYPE", feedType);
        mFirebaseAnalytics.logEvent("ACTION_CANCEL_POLL_POST", bundle);
    }


    /**
     * Records which feed was chosen as the posting target, as a string FEED_ID in every backend.
     */
    public void logSelectFeedChoiceToPost(String feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_FEED_CHOICE_SELECT_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_FEED_CHOICE_SELECT_POST")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("ACTION_FEED_CHOICE_SELECT_POST", bundle);

    }


    public void logSelectFriendsToPost() {
    }


    /**
     * The selected tab index is logged as the integer GENDER_CHOICE, with no mapping to a name.
     */
    public void logSelectGenderToPost(int tab) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("GENDER_CHOICE", tab);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_GENDER_SELECT_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_GENDER_SELECT_POST")
                .putCustomAttribute("GENDER_CHOICE", tab));

        Bundle bundle = new Bundle();
        bundle.putInt("GENDER_CHOICE", tab);
        mFirebaseAnalytics.logEvent("ACTION_GENDER_SELECT_POST", bundle);
    }


    /**
     * Amplitude and Answers receive this action under different event names,
     * ACTION_QUESTION_EDIT_POST and CHANGED_QUESTION_FOR_POST, so reports from the two must be
     * matched by hand. Firebase is not called, so this method also works before
     * initializedFirebase.
     */
    public void logEditQuestionToPost() {
        Amplitude.getInstance().logEvent("ACTION_QUESTION_EDIT_POST");
        Answers.getInstance().logCustom(new CustomEvent("CHANGED_QUESTION_FOR_POST"));
    }


    /**
     * Sends only to Amplitude, with no properties.
     */
    public void logEditOptionPost() {
        Amplitude.getInstance().logEvent("ACTION_OPTIONS_EDIT_POST");
    }

    /**
     * Sends the feed ID as a string under PRESSED_POST to all three backends.
     */
    public void logPressPost(String feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("PRESSED_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("PRESSED_POST")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putString("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("PRESSED_POST", bundle);
    }

    /**
     * The gender string is passed through as given. A null value is dropped from the Amplitude
     * JSON but still stored in the Firebase bundle.
     */
    public void logAccountCreated(String gender) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("GENDER", gender);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("SIGNED_UP", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("SIGNED_UP")
                .putCustomAttribute("GENDER", gender));

        Bundle bundle = new Bundle();
        bundle.putString("GENDER", gender);
        mFirebaseAnalytics.logEvent("SIGNED_UP", bundle);
    }

    /**
     * The university ID is sent as an integer under the key CAMPUS.
     */
    public void logCampusConnected(int universityID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("CAMPUS", universityID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("CAMPUS_CONNECTED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("CAMPUS_CONNECTED")
                .putCustomAttribute("CAMPUS", universityID));

        Bundle bundle = new Bundle();
        bundle.putInt("CAMPUS", universityID);
        mFirebaseAnalytics.logEvent("CAMPUS_CONNECTED", bundle);

    }

    /**
     * Logs only the poll ID, as a string, under ACTION_RECYCLE_POST.
     */
    public void logRecyclePost(String pollID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("POLL_ID", pollID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_RECYCLE_POST", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_RECYCLE_POST")
                .putCustomAttribute("POLL_ID", pollID));

        Bundle bundle = new Bundle();
        bundle.putString("POLL_ID", pollID);
        mFirebaseAnalytics.logEvent("ACTION_RECYCLE_POST", bundle);
    }


    /**
     * Sends to Amplitude and Answers only and never reads mFirebaseAnalytics, so it is the one
     * feed event here that runs before initializedFirebase. Both backends get FEED_ID as an
     * integer and FEED_TYPE as the mapped name.
     */
    public void logSelectFeedFromFullList(int feedID, int feedType) {
        String feedTypeString = getFeedTypeString(feedType);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
            eventProperties.put("FEED_TYPE", feedTypeString);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_SELECT_FEED_FROM_HOME", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_SELECT_FEED_FROM_HOME")
                .putCustomAttribute("FEED_ID", feedID)
                .putCustomAttribute("FEED_TYPE", feedTypeString));
    }

    public void logSelectFeedFromPollListRibbon(String feedID, String FeedLabel) {
    }

    /**
     * Sends the poll ID of a poll opened from a share, as a string in all three payloads.
     */
    public void logOpenSharedPoll(String pollID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("POLL_ID", pollID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_OPEN_SHARED_POLL", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_OPEN_SHARED_POLL")
                .putCustomAttribute("POLL_ID", pollID));

        Bundle bundle = new Bundle();
        bundle.putString("POLL_ID", pollID);
        mFirebaseAnalytics.logEvent("ACTION_OPEN_SHARED_POLL", bundle);
    }

    /**
     * The source string is recorded under the key POLL_ID in all three payloads, so reports for
     * this event read that key for the source.
     */
    public void logOpenPushNotification(String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("POLL_ID", source);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_OPEN_PUSH_NOTIFICATION", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ACTION_OPEN_PUSH_NOTIFICATION")
                .putCustomAttribute("POLL_ID", source));

        Bundle bundle = new Bundle();
        bundle.putString("POLL_ID", source);
        mFirebaseAnalytics.logEvent("ACTION_OPEN_PUSH_NOTIFICATION", bundle);
    }

    /**
     * The four invite methods from here to logSendInvite send a single Amplitude event each, with
     * no properties. They do not touch Firebase.
     */
    public void logOpenInviteView() {
        Amplitude.getInstance().logEvent("ACTION_OPEN_INVITE_VIEW");
    }

    public void logOpenTextInvite() {
        Amplitude.getInstance().logEvent("ACTION_OPEN_TEXT_INVITE");
    }

    public void logOpenAnonInvite() {
        Amplitude.getInstance().logEvent("ACTION_OPEN_ANON_INVITE");
    }

    public void logSendInvite() {
        Amplitude.getInstance().logEvent("SENT_INVITE");
    }

    /**
     * Amplitude only; the source string is stored under POLL_ID.
     */
    public void logTagContact(String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("POLL_ID", source);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_TAG_CONTACT", eventProperties);
    }

    /**
     * Adds the count as the integer TAG_COUNT beside the source under POLL_ID, and sends only to
     * Amplitude.
     */
    public void logTagAllContacts(String source, int inviteCount) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("POLL_ID", source);
            eventProperties.put("TAG_COUNT", inviteCount);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ACTION_TAG_ALL_CONTACTS", eventProperties);
    }

    /**
     * A null rank is replaced with "FRESHMEAT" before any payload is built, so all three backends
     * always get a RANK value. Without this, the Amplitude JSON would drop the key.
     */
    public void logRankUp(String rank) {
        if (rank == null) {
            rank = "FRESHMEAT";
        }
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("RANK", rank);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("RANK_UP", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("RANK_UP")
                .putCustomAttribute("RANK", rank));

        Bundle bundle = new Bundle();
        bundle.putString("RANK", rank);
        mFirebaseAnalytics.logEvent("RANK_UP", bundle);
    }

    /**
     * Amplitude only, with the text under DESCRIPTION, so it can be called before Firebase is set
     * up.
     */
    public void logIntegrityIssue(String integrityIssue) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("DESCRIPTION", integrityIssue);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("INTEGRITY_ERROR", eventProperties);
    }

    /**
     * This and the next two permission methods differ only in the Amplitude event name. Each sends
     * the permission string under PERMISSION to Amplitude alone.
     */
    public void logPermissionGranted(String permission) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("PERMISSION", permission);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("PERMISSION_GRANTED", eventProperties);
    }

    public void logPermissionDenied(String permission) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("PERMISSION", permission);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("PERMISSION_DENIED", eventProperties);
    }

    public void logPermissionRestricted(String permission) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("PERMISSION", permission);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("PERMISSION_RESTRICTED", eventProperties);
    }

    public void inabilityToGetLocation() {
    }

    /**
     * Sends an event with no properties to Amplitude and Answers, but not to Firebase.
     */
    public void logInabilityToLoadUniversitites() {
        Amplitude.getInstance().logEvent("UNIVERSITIES_UNAVAILABLE");
        Answers.getInstance().logCustom(new CustomEvent("UNIVERSITIES_UNAVAILABLE"));
    }

    /**
     * The detail key is spelled exactly iSSUE_DETAIL, and queries on these Amplitude events have
     * to use that spelling. Only Amplitude is called.
     */
    public void logError(String errorName, String errorDetails) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("ERROR_NAME", errorName);
            eventProperties.put("iSSUE_DETAIL", errorDetails);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ERROR_ANDROID_APP", eventProperties);
    }

    /**
     * The poll ID is stored under QUESTION. Answers records it as a content view of type
     * SCREENSHOT_CAPTURED, not as a custom event, and Firebase is not called.
     */
    public void logScreenshotCaptured(String pollID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("QUESTION", pollID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("SCREENSHOT_CAPTURED", eventProperties);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("SCREENSHOT_CAPTURED")
                .putCustomAttribute("QUESTION", pollID));
    }

    /**
     * Amplitude and Firebase both get null properties. Answers gets a custom event with no
     * attributes.
     */
    public void logOnboardingPopUpBubble() {
        Amplitude.getInstance().logEvent("ONBOARDING_BUBBLE_POP", null);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_BUBBLE_POP"));
        mFirebaseAnalytics.logEvent("ONBOARDING_BUBBLE_POP", null);
    }

    /**
     * The selected tab index is sent as the integer GENDER, unlike logAccountCreated, which sends
     * a gender string under the same key.
     */
    public void logOnboardingEventSignUp(int selectedTab) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("GENDER", selectedTab);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_SIGNUP_STARTED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_SIGNUP_STARTED")
                .putCustomAttribute("GENDER", selectedTab));

        Bundle bundle = new Bundle();
        bundle.putInt("GENDER", selectedTab);
        mFirebaseAnalytics.logEvent("ONBOARDING_SIGNUP_STARTED", bundle);
    }

    /**
     * The text index is sent as the integer WHICH_TEXT to all three backends.
     */
    public void logOnboardingWinstonTextRead(int whichText) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("WHICH_TEXT", whichText);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_WINSTON_TUTORIAL", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_WINSTON_TUTORIAL")
                .putCustomAttribute("WHICH_TEXT", whichText));

        Bundle bundle = new Bundle();
        bundle.putInt("WHICH_TEXT", whichText);
        mFirebaseAnalytics.logEvent("ONBOARDING_WINSTON_TUTORIAL", bundle);
    }

    /**
     * A bare completion event with no properties in any backend.
     */
    public void logOnboardingEventSignupCompleted() {
        Amplitude.getInstance().logEvent("ONBOARDING_SIGNUP_COMPLETED", null);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_SIGNUP_COMPLETED"));
        mFirebaseAnalytics.logEvent("ONBOARDING_SIGNUP_COMPLETED", null);

    }

    /**
     * Subscribe and unsubscribe come in onboarding and regular pairs that differ only in the event
     * name, so onboarding and later subscriptions stay separate in reports. Each sends FEED_ID as
     * an integer to all three backends.
     */
    public void logOnboardingSubscribeToFeed(int feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_SUBSCRIBED_FEED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_SUBSCRIBED_FEED")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("ONBOARDING_SUBSCRIBED_FEED", bundle);

    }

    /**
     * The unsubscribe counterpart of logOnboardingSubscribeToFeed, with the same integer FEED_ID
     * payload.
     */
    public void logOnboardingUnSubscribeFromFeed(int feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_UNSUBSCRIBED_FEED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_UNSUBSCRIBED_FEED")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("ONBOARDING_UNSUBSCRIBED_FEED", bundle);

    }

    /**
     * Same integer FEED_ID payload as the onboarding version, but under SUBSCRIBED_FEED.
     */
    public void logSubscribeToFeed(int feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("SUBSCRIBED_FEED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("SUBSCRIBED_FEED")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("SUBSCRIBED_FEED", bundle);

    }

    /**
     * Same integer FEED_ID payload, under UNSUBSCRIBED_FEED.
     */
    public void logUnSubscribeFromFeed(int feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("UNSUBSCRIBED_FEED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("UNSUBSCRIBED_FEED")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("UNSUBSCRIBED_FEED", bundle);

    }

    /**
     * Sends the feed ID as an integer under the onboarding poll creation event name.
     */
    public void logOnboardingEventCreatePoll(int feedID) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("FEED_ID", feedID);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_CREATE_POLL", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_CREATE_POLL")
                .putCustomAttribute("FEED_ID", feedID));

        Bundle bundle = new Bundle();
        bundle.putInt("FEED_ID", feedID);
        mFirebaseAnalytics.logEvent("ONBOARDING_CREATE_POLL", bundle);

    }

    /**
     * The action type integer is sent under the key BUTTON_PRESSED to all three backends.
     */
    public void logOnboardingEventCreatePollDisplayed(int actionType) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("BUTTON_PRESSED", actionType);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_CREATE_POLL_DISPLAYED", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_CREATE_POLL_DISPLAYED")
                .putCustomAttribute("BUTTON_PRESSED", actionType));

        Bundle bundle = new Bundle();
        bundle.putInt("BUTTON_PRESSED", actionType);
        mFirebaseAnalytics.logEvent("ONBOARDING_CREATE_POLL_DISPLAYED", bundle);

    }

    /**
     * No properties; Amplitude and Firebase receive null parameters.
     */
    public void logOnboardingEventCreatePollCancel() {
        Amplitude.getInstance().logEvent("ONBOARDING_CREATE_POLL_CANCELLED", null);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_CREATE_POLL_CANCELLED"));
        mFirebaseAnalytics.logEvent("ONBOARDING_CREATE_POLL_CANCELLED", null);
    }

    /**
     * The screen level string goes under QUIT_AT_SCREEN_LEVEL in all three payloads.
     */
    public void logOnboardingUserQuit(String screenLevel) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("QUIT_AT_SCREEN_LEVEL", screenLevel);
        } catch (JSONException e) {
            /** ignore **/
        }
        Amplitude.getInstance().logEvent("ONBOARDING_USER_QUIT", eventProperties);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_USER_QUIT")
                .putCustomAttribute("QUIT_AT_SCREEN_LEVEL", screenLevel));

        Bundle bundle = new Bundle();
        bundle.putString("QUIT_AT_SCREEN_LEVEL", screenLevel);
        mFirebaseAnalytics.logEvent("ONBOARDING_USER_QUIT", bundle);
    }

    /**
     * Starts an Answers level named after the screen, logs the bare screen name as the Amplitude
     * event and adds a suffix for Firebase. For screenName "HOME", Amplitude gets "HOME" and
     * Firebase gets "HOME_START". Call logUserScreenVisitEnd with the same name so the Answers
     * level start and end match.
     */
    public void logUserScreenVisitStart(String screenName) {
        Answers.getInstance().logLevelStart(new LevelStartEvent().putLevelName(screenName));
        Amplitude.getInstance().logEvent(screenName, null);
        mFirebaseAnalytics.logEvent(screenName + "_START", null);
    }

    /**
     * An event with no properties, sent to all three backends.
     */
    public void logOnboardingFeedsScrolledUntilEnd() {
        Amplitude.getInstance().logEvent("ONBOARDING_ALL_FEEDS_READ", null);
        Answers.getInstance().logCustom(new CustomEvent("ONBOARDING_ALL_FEEDS_READ"));
        mFirebaseAnalytics.logEvent("ONBOARDING_ALL_FEEDS_READ", null);
    }

    /**
     * Closes the Answers level opened by logUserScreenVisitStart and logs the "_END" name to
     * Firebase, for example "HOME_END". Amplitude is not called, so that backend sees only the
     * start event.
     */
    public void logUserScreenVisitEnd(String screenName) {
        Answers.getInstance().logLevelEnd(new LevelEndEvent().putLevelName(screenName));
        mFirebaseAnalytics.logEvent(screenName + "_END", null);
    }
}
