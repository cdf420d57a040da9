/*
 * Keeps the signed-in user's session and small per-user settings in two private SharedPreferences
 * files. Both files are reached through static fields that initializeSessionManager must fill
 * before any getter or setter runs. The first file holds the token, profile fields, the login flag
 * and the daily or one-time UI flags, and it is wiped when the user is logged out. The second
 * holds the push token, the skip-onboarding flag and a single pending branch id, and it survives
 * that wipe. A failed checkLogin or a finished deleteAccount clears the first file and restarts
 * the app at the onboarding screen in a fresh task.
 */
package com.elraria.elraria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elraria.helpers.WGJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager
{
    /**
     * Name of the per-session preferences file; everything in it is erased by
     * clearLocalDataAndPresentSignup.
     */
    private static final String sPrefName = "ElrariaPref";
    /**
     * Name of the second file, which clearLocalDataAndPresentSignup never touches, so values kept
     * here outlive a logout.
     */
    private static final String sPrefConstantLifeTime =
            "ElrariaPrefConstantLifeTime";
    private static final String sIsLogin = "IsLoggedIn";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ID = "id";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_UNIVERSITY = "university";
    public static final String KEY_UNIVERSITY_NAME = "university_name";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String HAS_PHONE_NUMBER = "has_phone_number";
    public static final String COACH_MARK = "show_coach_mark";
    public static final String FIRST_TIME_USER = "first_time_user";
    public static final String USER_HAS_POST_POLL = "user_has_post_poll";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String SKIP_ONBOARDING_FIRST_TIME = "skip_onboarding";
    public static final String BRANCH_QUEUE = "pollID";

    static Context sContext;

    static boolean inProgress;

    private static SharedPreferences elrariaPref;
    private static SharedPreferences constantLifeTimePref;
    /**
     * One editor for the session file, shared by every instance method and static setter; each
     * setter commits its own changes.
     */
    static SharedPreferences.Editor editor;

    private static SessionManager sessionManager;

    private SessionManager()
    {

    }

    /**
     * Must run before getInstance or any static accessor. Until then getInstance returns null and
     * the preference fields are null, so calls on them throw NullPointerException. Calling it
     * again rebinds everything to the new context and replaces the singleton.
     */
    public static void initializeSessionManager(Context context)
    {
        sContext = context;
        elrariaPref = sContext.getSharedPreferences(sPrefName, Context.MODE_PRIVATE);
        constantLifeTimePref =
                sContext.getSharedPreferences(sPrefConstantLifeTime, Context.MODE_PRIVATE);
        editor = elrariaPref.edit();

        sessionManager = new SessionManager();
    }

    public static SessionManager getInstance()
    {
        return sessionManager;
    }

    /**
     * Stores identity and token but not the logged-in flag, so isLoggedIn stays false until
     * completeLoginSession runs; the university flag is reset to false for each new login.
     */
    public void createLoginSession(String uUsername, String uToken,
                                   int uGender)
    {
        editor.putString(KEY_ID, uUsername);
        editor.putString(KEY_TOKEN, uToken);
        editor.putInt(KEY_GENDER, uGender);
        editor.putBoolean(KEY_UNIVERSITY, false);

        editor.commit();
    }

    public void completeLoginSession()
    {
        editor.putBoolean(sIsLogin, true);
        editor.commit();
    }

    /**
     * Returns true when the login flag is set. Otherwise it wipes the session file, opens
     * onboarding and returns false, so callers should stop their own work on false.
     */
    public boolean checkLogin()
    {
        inProgress = true;
        if(!this.isLoggedIn())
        {
            clearLocalDataAndPresentSignup(inProgress);
            return false;
        }

        return true;
    }

    /**
     * Asks the server to delete the account and logs the user out locally when the request
     * finishes, whether it succeeds or fails. With a null context nothing is sent and nothing is
     * cleared.
     */
    public void deleteAccount(Context context)
    {
        if (context != null)
        {

            JsonObjectRequest postRequest =
                    new WGJsonObjectRequest(context, Request.Method.POST, "users/delete/",
                            null,
                            new com.android.volley.Response.Listener() {
                                @Override
                                public void onResponse(Object o) {
                                   clearLocalDataAndPresentSignup(true);
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    clearLocalDataAndPresentSignup(true);

                                }
                            });
            WGApplication.getInstance().trackRequest(postRequest);
        }
    }

    public static void setGender(int gender) {
        editor.putInt(KEY_GENDER, gender);
        editor.commit();

    }

    //Retrieves token from preferences
    public String getToken()
    {
        String authorizationToken = elrariaPref.getString(KEY_TOKEN,
                null);

        return authorizationToken;
    }

    public static int getGender()
    {


        // Falls back to Constants.GENDER_UNKNOWN when no gender is stored, for example after a
        // logout cleared the file.
        return elrariaPref.getInt(KEY_GENDER, Constants.GENDER_UNKNOWN);
    }

    public static boolean getUniversity()
    {


        return elrariaPref.getBoolean(KEY_UNIVERSITY, false);
    }

    public static void setUniversity(boolean b)
    {

        editor.putBoolean(KEY_UNIVERSITY, b);
        editor.commit();
    }

    public static String getUniversityName()
    {
        return elrariaPref.getString(KEY_UNIVERSITY_NAME, "UNIVERSITY");
    }

    public static void setUniversityName(String universityName)
    {
        editor.putString(KEY_UNIVERSITY_NAME, universityName);
        editor.commit();
    }

    public static String getUsername()
    {
        // Reads the value createLoginSession stored as uUsername under KEY_ID; returns an empty
        // string when it is absent.
        return elrariaPref.getString(KEY_ID, "");
    }

    public boolean isLoggedIn()
    {
        return elrariaPref.getBoolean(sIsLogin, false);
    }

    public void setUserPhoneNumber(String phoneNumber)
    {
        editor.putString(KEY_PHONE_NUMBER,  phoneNumber);
        editor.putBoolean(HAS_PHONE_NUMBER, true);
        editor.commit();
    }

    public String getUserPhoneNumber()
    {
        return elrariaPref.getString(KEY_PHONE_NUMBER, "");
    }

    public boolean hasPhoneNumber()
    {
        return elrariaPref.getBoolean(HAS_PHONE_NUMBER, false);
    }

    /**
     * True only when the user's karma is exactly 30 or 150 and USER_HAS_POST_POLL is not true.
     * When the user object is null or has no numeric karma, karma stays 0 and the result is false.
     * Example: karma 150.0 with the flag unset gives true; karma 151 gives false.
     */
    public boolean showPostCoachMark()
    {
        double karma = 0;

        try
        {
            JSONObject userObject =
                    WGApplication.getInstance().getAppModel().getUserObject();
           if (userObject != null) {
                karma = userObject.getDouble("karma");
           }
        } catch (JSONException e)
        {
            Log.e("SessionManager", "", e);
        }
        return (karma == 30 || karma == 150) &&
                !elrariaPref.getBoolean(USER_HAS_POST_POLL, false);
    }

    public void didShowCoachMark(boolean didShowCoachMark)
    {
        editor.putBoolean(COACH_MARK, !didShowCoachMark);
        editor.commit();
    }

    public boolean isFirstTimeUser()
    {
        // Defaults to true, so a fresh install or a cleared session counts as a first-time user.
        return elrariaPref.getBoolean(FIRST_TIME_USER, true);
    }

    public void setFirstTimeUser(boolean isFirstTimeUser)
    {
        editor.putBoolean(FIRST_TIME_USER, isFirstTimeUser);
        editor.commit();
    }

    public void setUserHasPostPoll(boolean didShowCoachMark)
    {
        // Writes the negation of the argument. showPostCoachMark returns false whenever the stored
        // value is true, so calling this with false stops the coach mark.
        editor.putBoolean(USER_HAS_POST_POLL, !didShowCoachMark);
        editor.commit();
    }

    /**
     * Clears only the session file, keeping the lifetime file, and applies the change
     * asynchronously before launching onboarding. NEW_TASK lets the launch work from a
     * non-activity context, and together with CLEAR_TASK it replaces the existing back stack, so
     * Back cannot return to signed-in screens.
     */
    private void clearLocalDataAndPresentSignup(boolean inProgess)
    {
        // Clearing all data from Shared Preferences

        editor.clear();
        editor.apply();

        Intent i = new Intent(sContext,
                WGOnboardingActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Starting onboarding activity
        sContext.startActivity(i);
    }

    public static void saveFCMToken(String refreshedToken)
    {
        // Uses a local editor on the lifetime file, so the token survives a logout.
        SharedPreferences.Editor editor = constantLifeTimePref.edit();
        editor.putString(FCM_TOKEN,  refreshedToken);
        editor.commit();
    }

    public static String getFCMToken(Context context)
    {
        return constantLifeTimePref.getString(FCM_TOKEN, null);
    }

    /**
     * Returns true at most once per calendar day. The first call on a date stores it as yyyy/MM/dd
     * and returns true, and later calls that day find the same string and return false. The empty
     * default never matches a formatted date. Because the stored date lives in the session file, a
     * logout makes the next call return true again.
     */
    public boolean showPhoneVerificationPopup()
    {
        String LAST_LAUNCH_DATE = "LAST_LAUNCH_DATE";
        final String lastDateStored =
                elrariaPref.getString(LAST_LAUNCH_DATE, "");

        // Locale.US keeps the digits fixed whatever the device locale is, so the stored and
        // current strings compare reliably.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        final String currentDateAsString = dateFormat.format(new Date());

        if(lastDateStored.equals(currentDateAsString))
        {
            return false;
        }

        editor.putString(LAST_LAUNCH_DATE, new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));
        editor.commit();
        return true;

    }

    public static void setUserRank(String rankString)
    {
        editor.putString("rank", rankString);
        editor.commit();
    }

    public static String getUserRank()
    {
        return elrariaPref.getString("rank", null);
    }

    public static void raiseFlagSkipOnboarding(boolean status)
    {
        SharedPreferences.Editor editor = constantLifeTimePref.edit();
        editor.putBoolean(SKIP_ONBOARDING_FIRST_TIME,  status);
        editor.commit();
    }

    public static boolean skipOnboardingFlagStatus()
    {
        return constantLifeTimePref.getBoolean(SKIP_ONBOARDING_FIRST_TIME, false);
    }

    /**
     * Holds a single id, not a list: each call overwrites the previous one. Always returns true.
     */
    public static boolean addToBranchQueue(String stringID)
    {
        SharedPreferences.Editor editor = constantLifeTimePref.edit();
        editor.putString(BRANCH_QUEUE,  stringID);
        editor.commit();
        return true;
    }

    /**
     * Read-once: returns the stored id and then writes null, so a second call returns null until
     * addToBranchQueue stores another.
     */
    public static String getBrancQueue()
    {
        String branchQueue = constantLifeTimePref.getString(BRANCH_QUEUE, null);

        SharedPreferences.Editor editor = constantLifeTimePref.edit();
        editor.putString(BRANCH_QUEUE,  null);
        editor.commit();

        return branchQueue;
    }
}
