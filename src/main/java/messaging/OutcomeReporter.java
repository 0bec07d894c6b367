package messaging;

import kotlin.jvm.functions.Function2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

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
    public void onComplete(Task task) {
        // With a null callback, the outcome is dropped.
        if (callback != null) {
            Exception error = task.getException();
            // A failed task may carry no exception, which gives false with a null message.
            callback.invoke(task.isSuccessful(), error != null ? error.getMessage() : null);
        }
    }
}
