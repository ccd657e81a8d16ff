// Stand-in for Google Play services' Task (not rebuilt): a task already completed successfully
// with its result; a listener added to it runs at once, inside addOnCompleteListener.
package com.google.android.gms.tasks;

public class Task<TResult> {
    public final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
