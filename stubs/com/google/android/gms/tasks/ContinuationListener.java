// Stands in for Play services' success-continuation listener: once the parent is done, on the
// executor, completes the child with the continuation's outcome or with the parent's failure.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;
import java.util.function.Function;

public final class ContinuationListener implements OnCompleteListener {
    private final Executor executor;
    private final Function<Object, Object> continuation;
    private final Task child;

    public ContinuationListener(Executor executor, Function<Object, Object> continuation, Task child) {
        this.executor = executor;
        this.continuation = continuation;
        this.child = child;
    }

    @Override
    public void onComplete(Task parent) {
        executor.execute(() -> {
            if (!parent.isSuccessful()) {
                child.setException(parent.getException());
                return;
            }
            try {
                child.setResult(continuation.apply(parent.getResult()));
            } catch (RuntimeException e) {
                child.setException(e);
            }
        });
    }
}
