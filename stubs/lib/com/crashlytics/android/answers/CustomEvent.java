/*
 * Stand-in for Answers' custom event (Crashlytics' analytics). Its service can't be had here (no
 * registry serves the SDK and its servers are out of reach), so events go to the log.
 */
package com.crashlytics.android.answers;

/**
 * An event with a name of the app's choosing.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    String describe() {
        return "custom " + eventName;
    }
}
