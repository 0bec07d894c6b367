/*
 * Runs a coroutine that produces into a channel and closes that channel when it ends: on normal
 * completion plainly, on cancellation or failure with the cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.producer

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.handleCoroutineException

/** A coroutine sending into [channel], closed when it ends (kotlinx's own one is private to it). */
@OptIn(InternalCoroutinesApi::class)
internal class ProducerCoroutine<E>(context: CoroutineContext, channel: Channel<E>) :
    ChannelCoroutine<E>(context, channel, true, true), ProducerScope<E> {
    override fun onCompleted(value: Unit) {
        _channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // When the channel was already closed and the cause was not handled elsewhere, it goes to
        // the context's exception handler rather than being lost.
        if (!_channel.close(cause) && !handled) handleCoroutineException(context, cause)
    }
}
