/*
 * Stand-in for Branch's deep-link SDK. Branch's link service can't be had here: the served SDK is
 * wired to its own servers, which are out of reach. Links are made and read on the device instead:
 * a link is "elraria://open?" followed by its parameters.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the parameters of the link that opened the app, and tells whether this is the first
 * session on this install.
 */
public class Branch {

    /**
     * The scheme and host of the links made by BranchUniversalObject.generateShortUrl.
     */
    public static final String LINK_SCHEME = "elraria";
    public static final String LINK_HOST = "open";

    /**
     * The SharedPreferences file that remembers that a session has been started on this install.
     */
    private static final String PREFS_NAME = "branch_prefs";
    private static final String KEY_SESSION_STARTED = "session_started";

    private static Branch instance;

    /**
     * The application context of the latest getInstance call.
     */
    private Context context;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /**
     * Calls the listener back at once with the query parameters of data (null when the app was
     * opened without a link) and "+is_first_session", true only for the first session on this
     * install.
     */
    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean firstSession = !preferences.getBoolean(KEY_SESSION_STARTED, false);
        if (firstSession) {
            preferences.edit().putBoolean(KEY_SESSION_STARTED, true).apply();
        }

        JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
            params.put("+is_first_session", firstSession);
        } catch (JSONException e) {
            callback.onInitFinished(new JSONObject(), new BranchError("Could not read the link: " + e.getMessage()));
            return;
        }
        callback.onInitFinished(params, null);
    }
}
