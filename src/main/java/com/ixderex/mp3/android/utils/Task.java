/*
 * The base for background jobs: call() forwards to get(), so a Task can be submitted wherever a
 * Callable is accepted and its result read from the returned Future. Cancelling only raises a
 * flag, so get() must poll isCancel and stop itself. Progress and outcome go to the raw
 * TaskListener held in listener, which setListener replaces.
 */
package com.ixderex.mp3.android.utils;

import java.util.concurrent.Callable;

/**
 * A job that reports to a {@link TaskListener}. call() runs get(); each task type says when it is
 * finished.
 */
public abstract class Task<T> implements Callable<T> {

    /**
     * The type is raw so that any TaskListener fits, whatever task type it is bound to.
     */
    @SuppressWarnings("rawtypes")
    protected TaskListener listener;

    /** set from the caller's thread, read by the running task */
    protected volatile boolean mIsCanceled;

    @SuppressWarnings("rawtypes")
    public Task(TaskListener listener) {
        this.listener = listener;
    }

    public abstract T get() throws Exception;

    @Override
    public T call() throws Exception {
        return get();
    }

    public void cancelTask() {
        // This does not interrupt anything; get() keeps running until it next checks isCancel.
        mIsCanceled = true;
    }

    @SuppressWarnings("rawtypes")
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Each subclass decides what counts as finished.
     */
    public abstract boolean isFinished();

    public boolean isCancel() {
        return mIsCanceled;
    }
}
