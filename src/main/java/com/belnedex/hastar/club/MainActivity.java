/*
 * Main screen that, on every creation, makes sure the notification channel exists, asks for
 * notification permission on Android 13+ and subscribes the device to the all_users topic.
 * subscribeAllUsers also starts a token fetch and passes the subscription outcome to an optional
 * callback.
 */
package com.belnedex.hastar.club;

import support.OutcomeLogger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.Action;
import messaging.ChannelHelper;
import messaging.OutcomeReporter;
import com.google.firebase.messaging.TopicSubscription;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

import ui.BaseActivity;

import com.google.android.gms.tasks.ContinuationListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import kotlin.jvm.functions.Function2;

public final class MainActivity extends BaseActivity {
    public static final int INDEX;

    static {
        INDEX = 0;
    }

    /**
     * Callable without an activity instance; the callback goes to OutcomeReporter, and onCreate
     * passes null.
     */
    public static void subscribeAllUsers(Function2 callback) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Task tokenTask;
        // When the API switch reports disabled, the token task fails at once with an
        // IllegalStateException instead of running.
        if (messaging.apiSwitch.isDisabled()) {
            tokenTask = Tasks.forException(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
        } else {
            TaskCompletionSource source = new TaskCompletionSource();
            // Otherwise the token work runs on the messaging instance's token executor and
            // completes source, whose task is used below.
            messaging.tokenExecutor.execute(new Action(1, messaging, source));
            tokenTask = source.task;
        }
        // The token task's outcome only reaches the OutcomeLogger listener; the subscription below does
        // not wait for it.
        tokenTask.addOnCompleteListener(new OutcomeLogger(21));

        // Subscribe to the "all_users" topic and report the outcome to the callback
        Task subscriberTask = FirebaseMessaging.getInstance().topicsSubscriberTask;
        TopicSubscription subscription = new TopicSubscription("all_users", 0);
        Executor executor = TaskExecutors.MAIN_THREAD;
        Task subscribeTask = new Task();
        // The subscription waits on the instance's subscriber task and reports through
        // subscribeTask on the main-thread executor.
        ContinuationListener listener = new ContinuationListener(executor, subscription, subscribeTask);
        subscriberTask.listeners.add(listener);
        subscriberTask.flushIfComplete();
        subscribeTask.addOnCompleteListener(new OutcomeReporter(5, callback));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ensure notification channel exists before any notification is posted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    getSystemService(NotificationManager.class);
            ChannelHelper.prepareChannel();
            NotificationChannel main = ChannelHelper.createChannel();
            ChannelHelper.applyDescription(main);
            ChannelHelper.applyLights(main);
            ChannelHelper.applyVibration(main);
            // Unlike the messaging service's channel setup, this one also applies the badge
            // setting.
            ChannelHelper.applyBadge(main);
            manager.createNotificationChannel(main);
        }

        // Request notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // 1001 is the request code the permission result comes back with; the request is
                // skipped when already granted.
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1001);
            }
        }

        // Subscribe to the all_users topic
        subscribeAllUsers(null);
    }
}
