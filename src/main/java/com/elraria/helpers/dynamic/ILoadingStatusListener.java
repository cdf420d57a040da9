package com.elraria.helpers.dynamic;

public interface ILoadingStatusListener {
    void onLoadingStarted();
    /**
     * error is null on success; otherwise it is the failed task's error.
     */
    void onLoadingFinished(Exception error);
    void onDataChanged();
}
