/*
 * Checks that StorageProvider of kind 0 returns the app's private SharedPreferences of the given
 * name, the same instance Context gives. It also checks that kind 1 returns the holder's file
 * under filesDir/datastore, named after the holder with a .preferences_pb suffix.
 */
package app.storage

import android.content.Context
import app.prefs.PreferenceHolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun providesNamedSharedPreferencesAndTheStoreFile() {
        assertSame(context.getSharedPreferences("flags", Context.MODE_PRIVATE), StorageProvider(0, context, "flags").invoke())
        assertEquals(
            File(context.filesDir, "datastore/settings.preferences_pb"),
            StorageProvider(1, context, PreferenceHolder("settings", context)).invoke(),
        )
    }
}
