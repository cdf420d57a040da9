/*
 * Stand-in for the base of Answers' events (Crashlytics' analytics). Its service can't be had here
 * (no registry serves the SDK and its servers are out of reach), so events go to the log.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named attributes of one event, in the order they were put.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return (T) this;
    }

    /**
     * The event's name for the log.
     */
    abstract String describe();

    @Override
    public String toString() {
        return describe() + " " + attributes;
    }
}
