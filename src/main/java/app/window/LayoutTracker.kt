/*
 * Gives an activity's window layouts as a flow, reported through a window-extensions backend.
 * LayoutFlow builds on the coroutines library's ChannelFlow, so operators such as buffer or flowOn
 * fuse into it by calling create for a copy with the new context, capacity and overflow policy.
 * collectTo, run in the producer coroutine, and collect each hand their work to a ShareFlowLambda
 * of a different kind.
 */
package app.window

import android.app.Activity
import app.share.ShareFlowLambda
import app.share.ShareFlowLambda.Companion.KIND_ACTIVITY_AWAIT
import app.share.ShareFlowLambda.Companion.KIND_CHANNEL_COLLECT
import app.window.backend.LayoutBackend
import app.window.backend.WindowExtensionsBackend
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow

/** Tracks activities' window layout through the device's window extensions. */
class LayoutTracker {
    /**
     * JvmField exposes backend to Java callers as a plain field rather than through a getter.
     */
    @JvmField
    val backend: LayoutBackend = WindowExtensionsBackend()

    /** The layouts (window bounds) of [activity], from registering a listener until collection stops. */
    fun layoutFlow(activity: Activity): Flow<Any?> = LayoutFlow(this, activity)

    /**
     * By default the producer suspends when the channel's buffer of default size is full, so no
     * layout is dropped.
     */
    @OptIn(InternalCoroutinesApi::class)
    class LayoutFlow(
        private val tracker: LayoutTracker,
        private val activity: Activity,
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = Channel.BUFFERED,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    ) : ChannelFlow<Any?>(context, capacity, onBufferOverflow) {
        // The fused copy keeps the same tracker and activity, changing only how the channel is set
        // up.
        override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow) =
            LayoutFlow(tracker, activity, context, capacity, onBufferOverflow)

        // The scope is the producer side of the channel, through which layouts are sent.
        public override suspend fun collectTo(scope: ProducerScope<Any?>) {
            (ShareFlowLambda(tracker, activity, null, KIND_ACTIVITY_AWAIT) as suspend (Any?) -> Any?)(scope)
        }

        // coroutineScope gives the lambda a scope of its own, so collect returns only once every
        // coroutine started in it has finished or been cancelled.
        override suspend fun collect(collector: FlowCollector<Any?>) =
            coroutineScope(ShareFlowLambda(collector, this, null, KIND_CHANNEL_COLLECT) as suspend CoroutineScope.() -> Unit)
    }
}
