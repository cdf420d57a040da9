/*
 * Stand-in for Answers (Crashlytics' analytics). Its service can't be had here (no registry serves
 * the SDK and its servers are out of reach), so each event goes to the log, nothing more.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Writes each logged event to the log under the tag "Answers".
 */
public class Answers {

    private static final String TAG = "Answers";

    private static final Answers instance = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logLevelStart(LevelStartEvent event) {
        log(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        log(event);
    }

    private void log(AnswersEvent event) {
        Log.i(TAG, event.toString());
    }
}
