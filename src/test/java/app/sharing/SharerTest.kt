/*
 * Tests Sharer.share under Robolectric. With text present it starts a chooser around a send intent
 * carrying the text and subject, and it sends no reply. With text missing it reports an error
 * through the callback, marks the manager handled, clears its callback and starts nothing.
 */
package app.sharing

import android.app.Activity
import android.content.Intent
import app.flow.LinkedFlow
import app.manager.ShareManager
import app.plugin.ShareCall
import app.result.ResultCallback
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val replies = mutableListOf<String?>()
    /**
     * Each reply is recorded as "success" or "code: message", so a test can compare the exact
     * replies in order.
     */
    private val result = object : ResultCallback {
        override fun success(result: Any?) { replies += "success" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "$errorCode: $errorMessage" }
    }
    private val manager = ShareManager().also { it.callback = result }
    /**
     * The manager is attached to the call's flow, which is how a failed share reaches it and
     * releases it, as the second test checks.
     */
    private val call = ShareCall(result, LinkedFlow(null, null, 0, false).also { it.manager = manager })

    @Test
    fun startsAChooserForTheTextAndSubject() = runBlocking {
        Sharer(activity).share(call, mapOf("text" to "Hello", "subject" to "Hi"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent travels inside the chooser as its EXTRA_INTENT parcelable.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(replies.isEmpty())
    }

    @Test
    fun missingTextRepliesShareFailedAndReleasesTheManager() = runBlocking {
        Sharer(activity).share(call, mapOf("subject" to "Hi"))
        assertEquals(listOf("Share failed: No text to share"), replies)
        assertTrue(manager.handled.get())
        assertNull(manager.callback)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
