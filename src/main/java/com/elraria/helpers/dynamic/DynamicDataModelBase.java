/*
 * Runs one asynchronous load at a time through a caller-supplied function that turns a parameter
 * into a bolts Task, and reports progress to registered listeners. load claims the loading flag,
 * notifies listeners, then handles the task's outcome on the UI thread, passing successful data to
 * the subclass's onLoaded. reset invalidates any load still in flight by bumping a context
 * counter, clears the flag and lets subclasses drop their data.
 */
package com.elraria.helpers.dynamic;

import android.os.Handler;

import bolts.Continuation;
import bolts.Task;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DynamicDataModelBase<Param, Data> {

    private static final Handler sharedHandler = new Handler();

    /**
     * Claimed by compareAndSet in load, so a second call while a task is outstanding returns false
     * instead of starting another load.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Captured by each load; reset increments it, so a continuation whose captured value no longer
     * matches discards its result and sends no onLoadingFinished at all.
     */
    private int contextId = 0;
    private final List<ILoadingStatusListener> listeners = new ArrayList<>();

    private final Function<Param, Task<Data>> loader;

    protected DynamicDataModelBase(Function<Param, Task<Data>> loader) {
        this.loader = loader;
    }

    public boolean load(final Param param) {
        boolean isLoadingStarted = true;
        if (isLoading.compareAndSet(false, true)) {
            for (ILoadingStatusListener l : listeners) {
                l.onLoadingStarted();
            }
            final int theContextId = contextId;
            Task<Data> task = loader.apply(param);
            task.continueWith(new Continuation<Data, Void>() {
                @Override
                public Void then(Task<Data> task) throws Exception {
                    // ignore results of loads started before the last reset
                    if (contextId == theContextId) {
                        if (task.isFaulted() || task.isCancelled()) {
                            isLoading.set(false);
                            for (ILoadingStatusListener l : listeners) {
                                l.onLoadingFinished(task.getError());
                            }
                        } else {
                            // On success, onLoaded and onDataChanged run while getIsLoading is
                            // still true; the flag is cleared before onLoadingFinished, so a
                            // listener may start the next load from there.
                            onLoaded(param, task.getResult());
                            notifyDataChanged();
                            isLoading.set(false);
                            for (ILoadingStatusListener l : listeners) {
                                l.onLoadingFinished(null);
                            }
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            isLoadingStarted = false;
        }
        return isLoadingStarted;
    }

    protected abstract void onLoaded(Param param, Data data);

    public void registerListener(ILoadingStatusListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ILoadingStatusListener listener) {
        listeners.remove(listener);
    }

    public void reset() {
        isLoading.set(false);
        // After this a new load can start at once, even while the older task is still running,
        // because its result will be ignored.
        ++contextId;
        onReset();
        notifyDataChanged();
    }

    protected void onReset() {
    }

    protected void notifyDataChanged() {
        for (ILoadingStatusListener l : listeners) {
            l.onDataChanged();
        }
    }

    public boolean getIsLoading() {
        return isLoading.get();
    }
}
