package com.elraria.elraria;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elraria.helpers.OkHttpStack;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.models.AppModel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application object. It owns the one AppModel, the one Volley queue and the Google
 * Analytics trackers, and starts the session and the analytics backends.
 */
public class WGApplication extends Application {

    /**
     * The Google Analytics property the screen trackers report to.
     */
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    /**
     * The trackers the app uses. One tracker is kept per name.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private static WGApplication instance;

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private AppModel appModel;
    private RequestQueue requestQueue;

    /**
     * Set in onCreate, so it is available to every activity, fragment and helper.
     */
    public static WGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SessionManager must be ready before any screen or request reads it.
        SessionManager.initializeSessionManager(this);
        WGCompositeTracker.initializedAmplitude(this);
        WGCompositeTracker.initializedFabric(this);
        WGCompositeTracker.initializedFirebase(this);
    }

    /**
     * The one AppModel of the process, made on first use.
     */
    public synchronized AppModel getAppModel() {
        if (appModel == null) {
            appModel = new AppModel(this);
        }
        return appModel;
    }

    /**
     * Adds the request to the app-wide queue. The queue runs on OkHttpStack, since several of
     * the requests are PATCH.
     */
    public <T> void trackRequest(Request<T> request) {
        getRequestQueue().add(request);
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new OkHttpStack());
        }
        return requestQueue;
    }

    /**
     * The tracker for this name, made from the app's GoogleAnalytics instance on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
