// Stand-in for Play services tasks: called once a Task has a result or an exception.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
