// Stands in for Firebase's token-fetch runnable: completes the source's task with the token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class Action implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource source;

    // kind 1 (token fetch) is the only kind used.
    public Action(int kind, FirebaseMessaging messaging, TaskCompletionSource source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        source.task.setResult(messaging.getToken());
    }
}
