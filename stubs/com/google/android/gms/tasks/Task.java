// Stands in for Play services' task: a result or an exception, and the listeners run once it is
// complete.
package com.google.android.gms.tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Task {
    public final Queue<OnCompleteListener> listeners = new ConcurrentLinkedQueue<>();
    private volatile boolean complete;
    private Object result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns null when incomplete or failed; Play services throws instead.
     */
    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public void setResult(Object result) {
        this.result = result;
        complete = true;
        flushIfComplete();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        complete = true;
        flushIfComplete();
    }

    // Runs each waiting listener once, if the task is complete.
    public void flushIfComplete() {
        if (!complete) return;
        OnCompleteListener listener;
        while ((listener = listeners.poll()) != null) listener.onComplete(this);
    }

    public Task addOnCompleteListener(OnCompleteListener listener) {
        listeners.add(listener);
        flushIfComplete();
        return this;
    }
}
