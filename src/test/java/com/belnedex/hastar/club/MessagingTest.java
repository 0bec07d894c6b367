/*
 * Tests the messaging side under Robolectric: what MainActivity does on start, TopicPublisher's
 * reports, the service's handling of a new token and of data messages, and when a notification is
 * suppressed. The helpers feed intents to a new service instance, drain the main looper so posted
 * callbacks run, and read either the HastarFCM log or the posted notification. Tests share the
 * FirebaseMessaging instance, so those that check topics clear them first.
 */
package com.belnedex.hastar.club;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import app.messaging.TopicPublisher;
import app.result.ResultCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.IOException;
import java.util.*;
import messaging.ChannelHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseMessaging fcm = FirebaseMessaging.getInstance();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * The service reads its notification settings and stores the token in this same preferences
     * file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("hastar_fcm_prefs", 0);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        // Only whole messages match, so a log line must equal the text exactly.
        return ShadowLog.getLogsForTag("HastarFCM").stream().anyMatch(l -> l.msg.equals(text));
    }

    private static void start(Intent intent) {
        Robolectric.buildService(HastarFirebaseMessagingService.class).get().onStartCommand(intent, 0, 1);
        idle();
    }

    // Sends a message with these extras (key, value, ...); the tap intent posted, or null.
    private Intent push(String... extras) {
        // Every message starts with the sender /topics/x; a "from" pair in the extras replaces it,
        // because putExtra overwrites the earlier value.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/x");
        // extras must have an even length; a lone last key would index past the end and throw.
        for (int k = 0; k < extras.length; k += 2) intent.putExtra(extras[k], extras[k + 1]);
        // Clearing first means any notification found afterwards belongs to this message.
        nm.cancelAll();
        start(intent);
        // The tap intent is read out of the first notification's PendingIntent through its shadow.
        return shadowOf(nm).size() == 0 ? null : shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void appStartMakesChannelAsksPermissionAndSubscribes() throws Exception {
        // Cleared because the FirebaseMessaging instance is shared and its topics may still hold
        // earlier tests' subscriptions.
        fcm.topics.clear();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NotificationChannel channel = nm.getNotificationChannel(ChannelHelper.prepareChannel());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.getDescription() != null && channel.shouldShowLights() && channel.shouldVibrate()
                && channel.canShowBadge());
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Set.of("all_users"), fcm.topics);
        // Waits for token work on the executor, after which the fetch should have been logged.
        fcm.tokenExecutor.submit(() -> { }).get();
        assertTrue(logged("FCM token fetched"));

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // With the permission granted, a second start must not ask for it again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void subscribeReportsOutcomeThroughTopicPublisher() {
        List<Object> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            public void success(Object result) { results.add(result); }
            public void error(String code, String message, Object details) { fail(code); }
        };
        MainActivity.subscribeAllUsers(new TopicPublisher(0, callback));
        MainActivity.subscribeAllUsers(new TopicPublisher(1, callback));
        // A task that has already failed replaces the subscriber task for the third call only, and
        // the original is restored so later calls are unaffected.
        Task subscriber = fcm.topicsSubscriberTask;
        fcm.topicsSubscriberTask = Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        MainActivity.subscribeAllUsers(new TopicPublisher(0, callback));
        fcm.topicsSubscriberTask = subscriber;
        // The reports arrive once the looper drains, and the list expects them in call order.
        idle();
        // The error entry carries the exception's message, or an empty string on success.
        assertEquals(List.of(Map.of("topic", "all_users", "success", true, "error", ""),
                Map.of("all_topic", "all_users", "all_success", true, "mobile_topic", "",
                        "mobile_success", false, "error", "Mobile number empty"),
                Map.of("topic", "all_users", "success", false, "error", "SERVICE_NOT_AVAILABLE")), results);
    }

    @Test
    public void newTokenIsSavedAndSubscribes() {
        fcm.topics.clear();
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        assertEquals("tok-1", prefs.getString("fcm_token", null));
        assertEquals(Set.of("all_users"), fcm.topics);
        assertTrue(logged("Subscribed to all_users topic"));
    }

    @Test
    public void pushPostsOneCustomNotificationWithFallbacks() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // Each case lists the expected title and message, then the extras. The title falls back
        // from title to notification.title to "HaStar", and the message from message to body to
        // notification.body to empty. For example, the second case gives NT and B.
        String[][] cases = {{"T", "M", "title", "T", "message", "M", "body", "B", "notification.title", "NT"},
                {"NT", "B", "body", "B", "notification.title", "NT", "notification.body", "NB"},
                {"HaStar", "NB", "notification.body", "NB"}, {"HaStar", ""}};
        for (String[] c : cases) {
            Intent tap = push(Arrays.copyOfRange(c, 2, c.length));
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(c[0], tap.getStringExtra("notification_title"));
            assertEquals(c[1], tap.getStringExtra("notification_message"));
        }
        // Only one notification remains after the four cases, because push clears earlier ones
        // each time.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(R.layout.notification_hastar, n.contentView.getLayoutId());
        assertEquals(R.drawable.ic_stat_hastar, n.getSmallIcon().getResId());
        assertEquals(ChannelHelper.prepareChannel(), n.getChannelId());
    }

    @Test
    public void suppressedByPermissionOrSettingOfItsKind() {
        // Without the permission the message is dropped and the reason logged.
        assertNull(push("title", "T"));
        assertTrue(logged("Notification permission not granted"));
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        prefs.edit().putBoolean("market_result_notifications_enabled", false).commit();
        // The type is expected to match after trimming and ignoring case, so " Market_Open "
        // counts as the market kind and is suppressed.
        assertNull(push("type", " Market_Open "));
        // A message without a type from /topics/all_users is also treated as the market kind,
        // while another type such as news lets it through.
        assertNull(push("from", "/topics/all_users"));
        assertNotNull(push("type", "news", "from", "/topics/all_users"));
        prefs.edit().putBoolean("market_result_notifications_enabled", true)
                .putBoolean("important_notifications_enabled", false).commit();
        // With important notifications off, news and a message with neither a type nor the
        // all_users sender are suppressed, but result_day still posts.
        assertNull(push("type", "news"));
        assertNull(push());
        assertNotNull(push("type", "result_day"));
    }
}
