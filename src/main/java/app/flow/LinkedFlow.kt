package app.flow

import app.manager.ShareManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/**
 * One flow step: kind 5 [first] with the completion action [second]; 6 [second] with the start
 * action [first]; 7 [first] dropping while [second]; 8 [first] taking while [second].
 */
@Suppress("UNCHECKED_CAST")
class LinkedFlow(private val first: Any?, private val second: Any?, private val kind: Int, flag: Boolean) : Flow<Any?> {
    /** The share handler's state, when this owns a share call. */
    var manager: ShareManager? = null

    /**
     * Every kind other than 5, 6 and 7 falls to takeWhile; a wrong argument type fails with
     * ClassCastException only at collect time.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = when (kind) {
        5 -> (first as Flow<Any?>).onCompletion(second as suspend FlowCollector<Any?>.(Throwable?) -> Unit)
        // For kind 6 the roles swap: second is the flow and first is the start action.
        6 -> (second as Flow<Any?>).onStart(first as suspend FlowCollector<Any?>.() -> Unit)
        7 -> (first as Flow<Any?>).dropWhile(second as suspend (Any?) -> Boolean)
        else -> (first as Flow<Any?>).takeWhile(second as suspend (Any?) -> Boolean)
    }.collect(collector)
}
