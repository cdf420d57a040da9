/*
 * Stand-in for Answers' content-view event (Crashlytics' analytics). Its service can't be had here
 * (no registry serves the SDK and its servers are out of reach), so events go to the log.
 */
package com.crashlytics.android.answers;

/**
 * A piece of content was seen: its name and type.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    private String contentName;
    private String contentType;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    String describe() {
        return "contentView name=" + contentName + " type=" + contentType;
    }
}
