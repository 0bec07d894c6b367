/*
 * Checks that LayoutTracker's flow first gives the activity's current window bounds, and that once
 * first stops collecting, no consumer is left registered on the backend.
 */
package app.window

import android.app.Activity
import app.window.backend.WindowExtensionsBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutTrackerTest {
    @Test
    fun collectingGivesTheWindowBoundsAndUnregistersWhenDone() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tracker = LayoutTracker()
        assertEquals(activity.windowManager.currentWindowMetrics.bounds, tracker.layoutFlow(activity).first())
        assertTrue((tracker.backend as WindowExtensionsBackend).consumers.isEmpty())
    }
}
