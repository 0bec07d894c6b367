/*
 * Runs the app end to end in one test and prints each outcome instead of asserting. It launches
 * MainActivity, then starts the messaging service with a new token, and then with a message once
 * with notification settings on and once off. Finally it makes the UI host's calls for topic
 * subscription, a stored preference, a share and the window layout. System properties override the
 * message and input values, each with a default. idle must follow each step so queued token work
 * and main-looper callbacks finish before anything is printed.
 */
package com.belnedex.hastar.club

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.flow.LinkedFlow
import app.keys.PreferenceKey
import app.manager.ShareManager
import app.messaging.TopicPublisher
import app.plugin.ShareCall
import app.prefs.PreferenceHolder
import app.result.ResultCallback
import app.sharing.Sharer
import app.window.LayoutTracker
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import messaging.ChannelHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The app's start: plays its host's part (launcher, system, UI host) under Robolectric and prints
 * what the app does. `mvn -B test -Dtest=AppStart [-Dtitle=.. -Dbody=.. -Dtype=.. -Dfrom=.. -Dvalue=.. -Dtext=..]`
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(NotificationManager::class.java)!!
    private val fcm = FirebaseMessaging.getInstance()
    /**
     * Prints what the app reports back instead of checking it.
     */
    private val printer = object : ResultCallback {
        override fun success(result: Any?) = println("reported: $result")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("error reported: $errorCode: $errorMessage")
    }

    private fun idle() {
        // Waiting on an empty task on the token executor, as MessagingTest does before it checks
        // the token log, lets queued token work get through. Draining the main looper then runs
        // the posted callbacks.
        fcm.tokenExecutor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startService(intent: Intent) {
        // A new service instance is made for each intent and fed through onStartCommand as the
        // system would.
        Robolectric.buildService(HastarFirebaseMessagingService::class.java).get().onStartCommand(intent, 0, 1)
        idle()
    }

    @Test
    fun start() = runBlocking {
        // Robolectric's captured log lines, the HastarFCM ones among them, go to standard output.
        ShadowLog.stream = System.out
        // The launcher starts the app.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        idle()
        // prepareChannel supplies the channel id, which is then looked up in the notification
        // manager.
        val channel = notifications.getNotificationChannel(ChannelHelper.prepareChannel())
        println("channel: ${channel.id} '${channel.name}' importance ${channel.importance}: ${channel.description}")
        println("permission requested: ${shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList()}")
        println("topics: ${fcm.topics}")

        // The user grants the permission; the system starts the service with a token, then a message.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // The token comes from the same FirebaseMessaging instance, so the stored token printed
        // next should match it.
        startService(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", fcm.getToken()))
        println("token stored: ${app.getSharedPreferences("hastar_fcm_prefs", 0).getString("fcm_token", null)}")
        println("topics: ${fcm.topics}")
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", System.getProperty("from", "/topics/all_users"))
            .putExtra("title", System.getProperty("title", "Market open"))
            .putExtra("message", System.getProperty("body", "The market opens at 10:00"))
            .putExtra("type", System.getProperty("type", "market_open"))
        // Both settings change together. With the default type market_open, the first pass is
        // expected to post the notification and the second to suppress it.
        for (enabled in listOf(true, false)) {
            app.getSharedPreferences("hastar_fcm_prefs", 0).edit()
                .putBoolean("market_result_notifications_enabled", enabled)
                .putBoolean("important_notifications_enabled", enabled).commit()
            println("notification settings on: $enabled")
            // Earlier notifications are cleared so only this message's notification is listed.
            notifications.cancelAll()
            startService(message)
            val posted = shadowOf(notifications).allNotifications
            if (posted.isEmpty()) println("notification suppressed")
            for (n in posted) {
                println("notification posted: ${n.extras.getString(Notification.EXTRA_TITLE)} / ${n.extras.getString(Notification.EXTRA_TEXT)}")
            }
        }

        // The UI host's calls.
        MainActivity.subscribeAllUsers(TopicPublisher(0, printer))
        // Kind 0 reports the all_users subscription; kind 1 also reports a mobile topic, which
        // fails while no mobile number is set.
        MainActivity.subscribeAllUsers(TopicPublisher(1, printer))
        idle()
        val holder = PreferenceHolder("settings", app)
        val key = PreferenceKey("last_seen")
        // The value property must parse as a long, or toLong throws and the run stops here.
        holder.setLong(key, System.getProperty("value", "42").toLong())
        println("preference read back: ${holder.store.data.first()[key]}")
        val owner = LinkedFlow(null, null, 0, false).also { it.manager = ShareManager() }
        Sharer(activity).share(ShareCall(printer, owner), mapOf("text" to System.getProperty("text", "Join HaStar"), "subject" to "HaStar"))
        val chooser = shadowOf(activity).nextStartedActivity
        // Safe calls, so a share that started nothing prints nulls instead of failing.
        val sent = chooser?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
        println("share chooser started: ${chooser?.action} with ${sent?.getStringExtra(Intent.EXTRA_TEXT)}")
        println("window layout: ${LayoutTracker().layoutFlow(activity).first()}")
    }
}
