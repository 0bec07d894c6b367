package app.share

import android.content.Intent
import app.sharing.Sharer
import app.window.LayoutTracker
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.withContext

/** Kind 2: the store's current state. Kind 0, the data flow's start: nothing to do per collector. */
class StoreLambda(private val store: StorageProvider, completion: Continuation<Any?>?, private val kind: Int) :
    suspend (Any?) -> Any? {
    override suspend fun invoke(p1: Any?): Any? = if (kind == 2) store.readState() else Unit
}

/** Takes states until the final one. */
class StateCheckLambda(kind: Int, completion: Continuation<Any?>?) : suspend (Any?) -> Any? {
    /**
     * Returns true until the final state, so takeWhile ends the data flow there.
     */
    override suspend fun invoke(p1: Any?): Any? = p1 !is FinalState
}

/**
 * Drops the state already given; or, made with a sharer, builds the send intent from the
 * arguments "text" (required) and "subject".
 */
class StepLambda private constructor(private val first: Any?, private val args: Map<*, *>?) : suspend (Any?) -> Any? {
    constructor(state: Any?, completion: Continuation<Any?>?, kind: Int) : this(state, null)
    constructor(sharer: Sharer, args: Map<*, *>, completion: Continuation<Any?>?) : this(sharer, args)

    override suspend fun invoke(p1: Any?): Any? {
        // Without args, the result is true while p1 equals first; DataState compares by value, so
        // an equal repeat is skipped too.
        if (args == null) return p1 == first
        // Missing or null text throws IllegalArgumentException before any intent is built; a
        // non-String value throws ClassCastException.
        val text = requireNotNull(args["text"] as String?) { "No text to share" }
        return Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            .apply { (args["subject"] as String?)?.let { putExtra(Intent.EXTRA_SUBJECT, it) } }
    }
}

/** End of a data collection: the store keeps nothing per collector to release. */
class CompletionLambda(store: StorageProvider, completion: Continuation<Any?>?) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(p1: Any?, p2: Any?): Any? = Unit
}

/** Kind 3: the write actor's consumer. Kind 4: a layout flow's producer block. */
@Suppress("UNCHECKED_CAST")
class LaunchLambda(private val target: Any?, completion: Continuation<Any?>?, private val kind: Int) :
    suspend (Any?) -> Any? {
    override suspend fun invoke(p1: Any?): Any? {
        if (kind == 4) return (target as LayoutTracker.LayoutFlow).collectTo(p1 as ProducerScope<Any?>)
        val actor = target as WriteActor
        val store = actor.store
        // A do-while loop, because the consumer is launched only for a pending message, so there
        // is always one to receive.
        do {
            val message = actor.messageQueue.receive()
            // A failing transform or write fails this message's caller only.
            message.ack.completeWith(runCatching {
                // Reading inside the loop lets each transform see the result of the message before
                // it.
                val state = store.readState()
                if (state is ReadErrorState) throw state.cause
                // The transform runs in the caller's context, while the read and write stay in the
                // actor's.
                val value = withContext(message.callerContext) { message.transform((state as DataState).value) }
                store.write(value)
                // The cache changes only after the file write succeeds, so data never shows an
                // unsaved value.
                store.cache.flow.value = DataState(value)
                value
            })
        } while (actor.remainingMessages.value.decrementAndGet() != 0)
        return Unit
    }
}
