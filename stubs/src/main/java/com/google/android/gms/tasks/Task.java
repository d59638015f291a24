// Stand-in for Play services tasks (a device program's async results): a result or an exception,
// handed to listeners on the main looper, never inside the call that adds them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Play services' Task is abstract and also offers continuations, cancellation and executor-taking
 * listeners; this concrete one has only the members below.
 */
public class Task<TResult> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    synchronized void finish(TResult value, Exception error) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        exception = error;
        for (Runnable r : waiting) main.post(r);
        waiting.clear();
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) main.post(r);
        else waiting.add(r);
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // A failed task throws a plain RuntimeException wrapping its exception here, whereas Play
        // services throws RuntimeExecutionException, so code catching that type will not catch
        // this one.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    /** The listener is dropped once the activity stops, as the real activity-scoped one is. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        boolean[] stopped = {false};
        Application.ActivityLifecycleCallbacks watch = new Application.ActivityLifecycleCallbacks() {
            public void onActivityStopped(Activity a) { stopped[0] = true; }
            public void onActivityDestroyed(Activity a) { stopped[0] = true; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        };
        activity.registerActivityLifecycleCallbacks(watch);
        return whenDone(() -> {
            activity.unregisterActivityLifecycleCallbacks(watch);
            if (!stopped[0]) listener.onComplete(this);
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> { if (isSuccessful()) listener.onSuccess(result); });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> { if (getException() != null) listener.onFailure(exception); });
    }
}
