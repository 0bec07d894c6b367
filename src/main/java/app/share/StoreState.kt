package app.share

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred

sealed class StoreState

/**
 * A data class, so equal values make equal states.
 */
data class DataState(val value: Any?) : StoreState()

/**
 * The state before the file is first read.
 */
object UninitializedState : StoreState()

class ReadErrorState(val cause: Throwable) : StoreState()

/** The store's scope has ended. */
object FinalState : StoreState()

/** An update waiting in the write actor's queue; [ack] gets its outcome. */
class UpdateMessage(
    val transform: suspend (Any?) -> Any?,
    val ack: CompletableDeferred<Any?>,
    val lastState: StoreState,
    val callerContext: CoroutineContext,
)
