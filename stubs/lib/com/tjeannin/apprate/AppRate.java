/*
 * Stand-in for tjeannin's AppRate, which no registry reachable here serves: counts launches and
 * days since the first one, and asks the user to rate the app once both minimums are reached.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Each init() counts one launch. The rate dialog shows on the launch where the launch count and
 * the days since the first counted launch both reach their minimums, unless the user already
 * rated or said never, or (when setShowIfAppHasCrashed(false)) the app has crashed since it was
 * installed. Counts live in the SharedPreferences file PREFS_NAME.
 */
public class AppRate implements DialogInterface.OnClickListener {

    private static final String TAG = "AppRate";

    private static final String PREFS_NAME = "apprate_prefs";
    /** int: launches counted so far. */
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    /** long: System.currentTimeMillis() of the first counted launch. */
    private static final String KEY_FIRST_LAUNCH = "date_first_launch";
    /** boolean: the user chose "No, thanks". */
    private static final String KEY_NEVER = "never";
    /** boolean: the user chose "Rate". */
    private static final String KEY_RATED = "rated";
    /** boolean: an uncaught exception ended the app once. */
    private static final String KEY_CRASHED = "app_crashed";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static boolean crashHandlerInstalled;

    /**
     * Where the crash handler notes a crash: the preferences of the latest init().
     */
    private static SharedPreferences crashPreferences;

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private long minLaunchesUntilPrompt;
    private long minDaysUntilPrompt;
    private boolean showIfHasCrashed = true;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        this.preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    /**
     * With false, the dialog never shows once the app has crashed.
     */
    public AppRate setShowIfAppHasCrashed(boolean showIfCrash) {
        this.showIfHasCrashed = showIfCrash;
        return this;
    }

    /**
     * Counts this launch and shows the rate dialog when it is due.
     */
    public void init() {
        installCrashRecorder(preferences);
        if (preferences.getBoolean(KEY_NEVER, false) || preferences.getBoolean(KEY_RATED, false)) {
            return;
        }
        if (!showIfHasCrashed && preferences.getBoolean(KEY_CRASHED, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, 0);
        int launches = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        if (firstLaunch == 0) {
            firstLaunch = now;
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        editor.putInt(KEY_LAUNCH_COUNT, launches);
        editor.apply();

        if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * DAY_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        CharSequence appName = hostActivity.getApplicationInfo().loadLabel(hostActivity.getPackageManager());
        new AlertDialog.Builder(hostActivity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate it!", this)
                .setNeutralButton("Remind me later", this)
                .setNegativeButton("No, thanks", this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        remindLater();
                    }
                })
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                preferences.edit().putBoolean(KEY_RATED, true).apply();
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostActivity.getPackageName()));
                try {
                    hostActivity.startActivity(market);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app store to rate in", e);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                preferences.edit().putBoolean(KEY_NEVER, true).apply();
                break;
            default:
                remindLater();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Starts counting launches and days again from now.
     */
    private void remindLater() {
        preferences.edit()
                .putInt(KEY_LAUNCH_COUNT, 0)
                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                .apply();
    }

    /**
     * Notes in the preferences that an uncaught exception ended the app, then lets the handler
     * that was there before deal with it. Installed once per process.
     */
    private static synchronized void installCrashRecorder(SharedPreferences preferences) {
        crashPreferences = preferences;
        if (crashHandlerInstalled) {
            return;
        }
        crashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                crashPreferences.edit().putBoolean(KEY_CRASHED, true).commit();
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
