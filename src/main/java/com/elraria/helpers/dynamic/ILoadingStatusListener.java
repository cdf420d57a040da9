package com.elraria.helpers.dynamic;

public interface ILoadingStatusListener {
    void onLoadingStarted();
    /**
     * error is null on success or cancellation; otherwise it is the failed task's error.
     */
    void onLoadingFinished(Exception error);
    void onDataChanged();
}
