// Stands in for Firebase Cloud Messaging's client: it makes and keeps this install's token and
// keeps the topics the install is subscribed to, so a run can print them.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    // The token-API switch; on, the token fetch fails at once.
    public final ApiSwitch apiSwitch = new ApiSwitch();
    // Runs the token fetch off the main thread.
    public final ExecutorService tokenExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "fcm-token");
        thread.setDaemon(true);
        return thread;
    });
    // Done with the topic subscriber (this instance).
    public Task topicsSubscriberTask = new Task();
    public final Set<String> topics = new CopyOnWriteArraySet<>();
    private String token;

    private FirebaseMessaging() {
        topicsSubscriberTask.setResult(this);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Returns a random UUID at once, unlike Firebase, whose getToken() returns a Task finished
     * later.
     */
    public synchronized String getToken() {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }

    public void subscribe(String topic) {
        topics.add(topic);
    }

    public static final class ApiSwitch {
        public volatile boolean disabled;

        public boolean isDisabled() {
            return disabled;
        }
    }
}
