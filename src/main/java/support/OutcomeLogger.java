/*
 * Writes a Play services task's outcome to the Android log, choosing the messages by kind. Success
 * is logged at debug level. Failure is logged at error level for kind 20 and at warning level for
 * every other kind, with the task's exception attached.
 */
package support;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs a task's outcome under "HastarFCM": kind 20 the all_users subscription, kind 21 the token
 * fetch.
 */
public final class OutcomeLogger implements OnCompleteListener {
    public final int kind;

    public OutcomeLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        if (kind == 20) {
            if (task.isSuccessful()) Log.d("HastarFCM", "Subscribed to all_users topic");
            else Log.e("HastarFCM", "Failed to subscribe to all_users topic", task.getException());
        } else {
            if (task.isSuccessful()) Log.d("HastarFCM", "FCM token fetched");
            else Log.w("HastarFCM", "Fetching FCM token failed", task.getException());
        }
    }
}
