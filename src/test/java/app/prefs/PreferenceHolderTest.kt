/*
 * Checks under Robolectric that setLong stores a long under its key, that a second holder with the
 * same name reads it from the same store, and that writing null removes only that key while the
 * other key stays.
 */
package app.prefs

import android.app.Application
import app.keys.PreferenceKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceHolderTest {
    @Test
    fun setLongStoresTheValueAndNullRemovesIt() = runBlocking {
        val context: Application = RuntimeEnvironment.getApplication()
        val key = PreferenceKey("last_seen")
        val holder = PreferenceHolder("settings", context)
        holder.setLong(key, 42L)
        holder.setLong(PreferenceKey("other"), 1L)
        assertEquals(42L, PreferenceHolder("settings", context).store.data.first()[key])
        holder.setLong(key, null)
        assertEquals(mapOf(PreferenceKey("other") to 1L), holder.store.data.first())
    }
}
