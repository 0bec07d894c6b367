/*
 * Supplies the channel ID, a high-importance channel and a builder for the app's notifications.
 * Each apply method sets one option on the channel it is given. createChannel only builds the
 * channel; registering it with a NotificationManager is left to the caller.
 */
package messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's one high-importance notification channel.
 */
public final class ChannelHelper {
    public static String prepareChannel() {
        return "hastar_notifications";
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(prepareChannel(), "HaStar Notifications", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void applyDescription(NotificationChannel channel) {
        channel.setDescription("Market, result and important HaStar notifications");
    }

    public static void applyLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void applyVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void applyBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    /**
     * Notifications from this builder use the same ID that createChannel gives its channel.
     */
    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, prepareChannel());
    }
}
