package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task: one that has already completed, successfully or not,
 * and reports to each listener as it is added.
 */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs the listener at once on this thread, unlike Play services, which posts it to the
        // main thread.
        listener.onComplete(this);
        return this;
    }
}
