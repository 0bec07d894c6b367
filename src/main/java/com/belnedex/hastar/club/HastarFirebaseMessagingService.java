/*
 * Turns Firebase Cloud Messaging events into saved state and notifications. A new token is saved
 * to the hastar_fcm_prefs preferences and triggers a subscription to the all_users topic. Each
 * message gets a title and body from its data payload, falling back to the notification payload,
 * is classed as market/result or important, and is dropped if that class's preference is off or
 * posting permission is missing. Otherwise it is shown with a custom layout whose tap opens
 * MainActivity with the text as extras.
 */
package com.belnedex.hastar.club;

import support.OutcomeLogger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import messaging.ChannelHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.TopicSubscription;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.concurrent.Executor;

import java.util.Locale;

import com.google.android.gms.tasks.ContinuationListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;

public final class HastarFirebaseMessagingService extends FirebaseMessagingService {
    public static final int INDEX;

    static {
        INDEX = 0;
    }

    /**
     * Runs whenever the token changes; apply() writes asynchronously, and the subscription result
     * is only logged through OutcomeLogger.
     */
    @Override
    public final void onNewToken(String token) {
        Log.d("HastarFCM", "New FCM Token received");

        // Store token locally
        getSharedPreferences("hastar_fcm_prefs", MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .apply();

        // Subscribe to "all_users" channel for FCM broadcast notifications
        Task subscriberTask = FirebaseMessaging.getInstance().topicsSubscriberTask;
        TopicSubscription subscription = new TopicSubscription("all_users", 0);
        Executor executor = TaskExecutors.MAIN_THREAD;
        Task subscribeTask = new Task();
        // The subscription is registered as a listener on the messaging instance's subscriber task
        // with the main-thread executor, and its own outcome lands in subscribeTask.
        ContinuationListener listener = new ContinuationListener(executor, subscription, subscribeTask);
        subscriberTask.listeners.add(listener);
        subscriberTask.flushIfComplete();
        subscribeTask.addOnCompleteListener(new OutcomeLogger(20));
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Log.d("HastarFCM", "Message received");
        Log.d("HastarFCM", "From: " + message.bundle.getString("from"));
        Log.d("HastarFCM", "Data: " + message.getData());
        RemoteMessage.Notification titleNotification = message.getNotification();
        Log.d("HastarFCM", "Notification title: " + (titleNotification != null ? titleNotification.title : null));
        RemoteMessage.Notification bodyNotification = message.getNotification();
        Log.d("HastarFCM", "Notification body: " + (bodyNotification != null ? bodyNotification.body : null));

        // Title order: data 'title', then notification title, then 'HaStar'; e.g. a data-only
        // message without 'title' shows 'HaStar'.
        String title = message.getData().get("title");
        if (title == null) {
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                title = notification.title;
            }
        }
        if (title == null) title = "HaStar";

        // Body order: data 'message', data 'body', notification body, then an empty string, so
        // body is never null when set on the views.
        String body = message.getData().get("message");
        if (body == null) body = message.getData().get("body");
        if (body == null) {
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                body = notification.body;
            }
        }
        if (body == null) body = "";

        // Check notification preferences
        android.content.SharedPreferences prefs = getSharedPreferences("hastar_fcm_prefs", MODE_PRIVATE);
        String type = message.getData().get("type");
        if (type == null) type = "";
        // Trimming and lowercasing with Locale.ROOT make the match case-insensitive and
        // locale-independent; ' Market_Update ' becomes 'market_update'.
        String normalizedType = trimSpaces(type).toLowerCase(Locale.ROOT);

        boolean isMarketOrResult;
        if (!normalizedType.isEmpty()) {
            isMarketOrResult = normalizedType.startsWith("market") || normalizedType.startsWith("result");
        } else {
            // Without a type, messages sent to the all_users topic count as market/result notifications
            String from = message.bundle.getString("from");
            // A null sender counts as important; e.g. from '/topics/all_users' ends with
            // '/all_users' and counts as market/result.
            isMarketOrResult = from != null && from.endsWith("/all_users");
        }

        if (isMarketOrResult) {
            // Both preferences default to true, so notifications show until a setting has
            // explicitly been switched off.
            if (!prefs.getBoolean("market_result_notifications_enabled", true)) {
                Log.d("HastarFCM", "Notification suppressed by user settings");
                return;
            }
        } else {
            if (!prefs.getBoolean("important_notifications_enabled", true)) {
                Log.d("HastarFCM", "Notification suppressed by user settings");
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Log.e("HastarFCM", "Notification permission not granted");
                return;
            }
        }

        // Create notification channel for Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    getSystemService(NotificationManager.class);
            // createNotificationChannel is called before every post so the channel exists even
            // when MainActivity has never run; unlike MainActivity, no applyBadge step is applied
            // here.
            ChannelHelper.prepareChannel();
            NotificationChannel main = ChannelHelper.createChannel();
            ChannelHelper.applyDescription(main);
            ChannelHelper.applyLights(main);
            ChannelHelper.applyVibration(main);
            manager.createNotificationChannel(main);
        }

        NotificationManager manager = getSystemService(NotificationManager.class);

        // Open MainActivity with notification data when user taps
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_message", body);

        // The request code is the current time truncated to int, so each post normally gets its
        // own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Use custom layout
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_hastar);
        collapsedView.setImageViewResource(R.id.imgLogo, R.drawable.hastar_logo);
        collapsedView.setTextViewText(R.id.txtTitle, title);
        collapsedView.setTextViewText(R.id.txtMessage, body);
        collapsedView.setTextViewText(R.id.txtTime, android.text.format.DateFormat.format("HH:mm", System.currentTimeMillis()));

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 ChannelHelper supplies the builder; older versions use the plain
            // constructor, where setPriority below is what drives heads-up display.
            builder = ChannelHelper.createBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_stat_hastar)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setShowWhen(false)
                .setPriority(Notification.PRIORITY_HIGH);

        Notification.DecoratedCustomViewStyle style = new Notification.DecoratedCustomViewStyle();
        // The same RemoteViews serves both collapsed and expanded states, wrapped by
        // DecoratedCustomViewStyle in the system header and actions.
        builder.setStyle(style).setCustomContentView(collapsedView).setCustomBigContentView(collapsedView);

        // The id is again the truncated current time, so notifications stack rather than replace
        // each other unless two land in the same millisecond.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    // Trims leading and trailing whitespace and Unicode space characters
    private static String trimSpaces(String text) {
        int start = 0;
        int end = text.length() - 1;
        // isSpaceChar also catches Unicode spaces such as the no-break space, which isWhitespace
        // does not.
        while (start <= end && (Character.isWhitespace(text.charAt(start)) || Character.isSpaceChar(text.charAt(start)))) {
            start++;
        }
        while (end >= start && (Character.isWhitespace(text.charAt(end)) || Character.isSpaceChar(text.charAt(end)))) {
            end--;
        }
        return text.substring(start, end + 1);
    }
}
