package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task: one that has already completed, with its result or failed, and
 * reports to each listener as it is added.
 */
public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Calls back synchronously; Play Core posts to main thread.
        listener.onComplete(this);
        return this;
    }
}
