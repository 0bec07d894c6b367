package messaging;

import kotlin.jvm.functions.Function2;

import tasks.OnCompleteListener;
import tasks.TaskImpl;

/**
 * Hands a subscription's outcome (success, error message or null) to the callback, if any.
 */
public final class OutcomeReporter implements OnCompleteListener {
    public final Function2 callback;

    // kind 5 (subscription outcome) is the only kind used.
    public OutcomeReporter(int kind, Function2 callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(TaskImpl task) {
        if (callback != null) {
            Exception error = task.getException();
            callback.invoke(task.isSuccessful(), error != null ? error.getMessage() : null);
        }
    }
}
