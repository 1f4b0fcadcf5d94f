/*
 * The callbacks a Task reports through: its start, its progress as loaded against total, and the
 * three ways it can end.
 */
package com.ixderex.mp3.android.utils;

/**
 * Callbacks of a {@link Task}.
 */
public interface TaskListener<T extends Task<?>> {

    void taskStarted(T task);

    void taskProgress(T task, long loaded, long total);

    void taskCompleted(T task, Object result);

    void taskFailed(T task, Throwable error);

    void taskCancelled(T task, Object result);
}
