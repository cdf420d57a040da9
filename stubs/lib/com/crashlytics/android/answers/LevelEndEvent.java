/*
 * Stand-in for Answers' level-end event (Crashlytics' analytics). Its service can't be had here
 * (no registry serves the SDK and its servers are out of reach), so events go to the log.
 */
package com.crashlytics.android.answers;

/**
 * A level (here: a screen visit) ended.
 */
public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {

    private String levelName;

    public LevelEndEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }

    @Override
    String describe() {
        return "levelEnd " + levelName;
    }
}
