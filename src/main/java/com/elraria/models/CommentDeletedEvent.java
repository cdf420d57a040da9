/*
 * Declares an event type whose constructor ignores its argument and stores nothing.
 */
package com.elraria.models;

class CommentDeletedEvent {
    public CommentDeletedEvent(String myPollAdapterModels) {
    }
}
