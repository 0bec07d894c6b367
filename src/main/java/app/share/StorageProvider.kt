package app.share

import app.atomic.AtomicCounter
import app.keys.PreferenceKey
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow

typealias Preferences = Map<PreferenceKey, Any>

/**
 * Preferences store on a file (the map in JDK serialization): [data] gives the current preferences,
 * then each change; [updateData] changes them. When [scope] ends, so does every [data] collection.
 */
@Suppress("UNCHECKED_CAST")
class StorageProvider(
    produceFile: () -> File,
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
) {
    // Lazy, so the file is produced only when it is first read or written.
    private val file by lazy(produceFile)
    val cache = StateCache()
    val writeActor = WriteActor(this)
    val data: Flow<Preferences> = flow(ShareFlowLambda(this, null) as suspend FlowCollector<Preferences>.() -> Unit)

    init {
        // When the scope's job ends, FinalState stops every data collection, since
        // StateCheckLambda takes states only until it. A scope without a Job never sends this
        // signal.
        scope.coroutineContext[Job]?.invokeOnCompletion { cache.flow.value = FinalState }
    }

    /** Replaces the preferences by [transform]'s result, written to the file; returns it. */
    suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences = coroutineScope(
        ShareFlowLambda(this, transform as suspend (Any?) -> Any?, null) as suspend CoroutineScope.() -> Preferences,
    )

    /** The current state, reading the file first when there is none yet or the last read failed. */
    fun readState(): StoreState {
        val state = cache.currentState()
        // A previous read error is read again, so a failed read is retried on the next access.
        if (state is UninitializedState || state is ReadErrorState) {
            val read = try {
                // A missing file counts as an empty store, not as an error.
                DataState(if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() } else emptyMap<Any, Any>())
            } catch (e: Exception) {
                ReadErrorState(e)
            }
            // compareAndSet keeps any state another thread set meanwhile, such as a write, instead
            // of overwriting it with this older read.
            cache.flow.compareAndSet(state, read)
        }
        // Returns the cache rather than read, so callers see whichever state won a race.
        return cache.currentState()
    }

    fun write(value: Any?) {
        // The directory is made first because outputStream fails when its parent is missing.
        file.parentFile?.mkdirs()
        ObjectOutputStream(file.outputStream()).use { it.writeObject(value) }
    }
}

/** The store's state, watched through [flow]. */
class StateCache {
    val flow = MutableStateFlow<StoreState>(UninitializedState)

    fun currentState(): StoreState = flow.value
}

/** Queue of updates; the first pending one launches the consumer in [scope] (LaunchLambda kind 3). */
class WriteActor(val store: StorageProvider) {
    val scope get() = store.scope
    /**
     * UNLIMITED, so sending an update never suspends or fails for lack of capacity.
     */
    val messageQueue = Channel<UpdateMessage>(Channel.UNLIMITED)
    val remainingMessages = AtomicCounter()
}
