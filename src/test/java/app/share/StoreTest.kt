/*
 * Tests StorageProvider as a file-backed map store. data emits the current map and then each
 * change. Updates reach the file, where a new provider over it can read them. A failed read or a
 * failed transform reaches only the caller that caused it.
 */
package app.share

import app.keys.PreferenceKey
import java.io.File
import java.io.StreamCorruptedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StoreTest {
    /**
     * createTempFile gives a unique name, and deleting the file at once means each test starts
     * with no file, which reads as an empty map.
     */
    private val file = File.createTempFile("store", ".preferences_pb").apply { delete() }
    private val key = PreferenceKey("count")

    @Test
    fun dataGivesCurrentThenEachChangeOnceAndEndsWithTheStore() = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO + Job())
        val store = StorageProvider({ file }, scope)
        val seen = Channel<Any?>(Channel.UNLIMITED)
        val collecting = launch { store.data.collect { seen.send(it) } }
        assertEquals(emptyMap<Any, Any>(), seen.receive())
        store.updateData { it + (key to 1L) }
        assertEquals(mapOf(key to 1L), seen.receive())
        // Cancelling the store's scope is expected to end the data flow normally: the collector
        // job completes without being cancelled and receives nothing further.
        scope.cancel()
        collecting.join()
        assertFalse(collecting.isCancelled)
        assertTrue(seen.tryReceive().isFailure)
    }

    @Test
    fun readErrorIsThrownToTheCollector() = runBlocking {
        // The file holds plain text in no serialized form, and the collector of data is expected
        // to receive the read error as StreamCorruptedException.
        file.writeText("not a serialized map")
        val error = runCatching { StorageProvider({ file }).data.first() }.exceptionOrNull()
        assertTrue(error is StreamCorruptedException)
    }

    @Test
    fun updatesAreWrittenAndAFailingOneFailsOnlyItsCaller() = runBlocking {
        val store = StorageProvider({ file })
        // Both updates run concurrently; the failing transform must not stop the other update or
        // leave a change in the file.
        val failing = async { runCatching { store.updateData { error("bad transform") } } }
        val passing = async { store.updateData { it + (key to 2L) } }
        assertEquals("bad transform", failing.await().exceptionOrNull()?.message)
        assertEquals(mapOf(key to 2L), passing.await())
        assertEquals(mapOf(key to 2L), store.data.first())
        assertEquals(mapOf(key to 2L), StorageProvider({ file }).data.first())
    }
}
