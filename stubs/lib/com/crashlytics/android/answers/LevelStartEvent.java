/*
 * Stand-in for Answers' level-start event (Crashlytics' analytics). Its service can't be had here
 * (no registry serves the SDK and its servers are out of reach), so events go to the log.
 */
package com.crashlytics.android.answers;

/**
 * A level (here: a screen visit) began.
 */
public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {

    private String levelName;

    public LevelStartEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }

    @Override
    String describe() {
        return "levelStart " + levelName;
    }
}
