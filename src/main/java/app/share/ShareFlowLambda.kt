/*
 * Runs one of six suspending jobs as a single suspend lambda, with the job fixed by the kind code
 * set in the constructor. The jobs cover store reads, store updates, channel-backed flow
 * collection, starting a share intent, editing a preference store, and streaming an activity's
 * layout callbacks. Each call to invoke first copies the lambda through create, carrying over
 * kind, primary and secondary. It then drives invokeSuspend, which runs the selected private body
 * once and hands its result or thrown error back to the caller's continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.share

import android.app.Activity
import android.content.Intent
import app.storage.StorageProvider as CallbackAction
import app.consumer.SendingConsumer
import app.edit.EditLambda
import app.executor.DirectExecutor
import app.flow.LinkedFlow
import app.keys.PreferenceKey
import app.manager.ShareManager
import app.mapping.MappingFlow
import app.plugin.ShareCall
import app.prefs.PreferenceHolder
import app.sharing.Sharer
import app.store.StoreOps
import app.window.LayoutTracker
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import app.producer.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

/**
 * Suspend lambda whose body is chosen by [kind]: reading and updating the store,
 * collecting a channel flow, sharing an intent, editing the store and awaiting
 * layout callbacks of an activity.
 */
@Suppress("UNCHECKED_CAST")
internal class ShareFlowLambda : SuspendLambda, Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Holds the resume state: 0 means the body has not started yet and 1 means it was started and
     * only its result remains.
     */
    var label: Int = 0
    /**
     * Selects both the constructor path used by create and the body picked in invokeSuspend; any
     * value outside 0 to 4 runs the activity-await body.
     */
    val kind: Int
    /**
     * Untyped slots whose meaning depends on kind; each body casts them back, so a mismatched kind
     * and argument fails with ClassCastException.
     */
    val primary: Any?
    var secondary: Any?
    var input: Any? = null

    /** Ctor for the flow that emits the store's states. */
    constructor(store: StorageProvider, completion: Continuation<Any?>?) : super(2, completion) {
        kind = KIND_STORE_FLOW
        primary = store
        secondary = null
    }

    /** Ctor for an update of the store by [transform]. */
    constructor(
        storage: StorageProvider,
        transform: suspend (Any?) -> Any?,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        kind = KIND_STORE_UPDATE
        primary = storage
        secondary = transform
    }

    /**
     * Used for the share-intent and store-edit kinds, whose input is fixed when the lambda is
     * built rather than supplied at invoke time.
     */
    constructor(
        secondary: Any?,
        input: Any?,
        primary: Any?,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind
        this.secondary = secondary
        this.input = input
        this.primary = primary
    }

    /**
     * Used for the channel-collect and activity-await kinds, whose input arrives later through
     * create.
     */
    constructor(
        secondary: Any?,
        primary: Any?,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * For the share-intent and store-edit kinds the argument is ignored and the existing input is
     * copied; every other kind takes the invoke argument as its new input.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        KIND_STORE_FLOW -> ShareFlowLambda(primary as StorageProvider, completion as Continuation<Any?>).also { it.input = value }
        KIND_STORE_UPDATE -> ShareFlowLambda(
            primary as StorageProvider,
            secondary as suspend (Any?) -> Any?,
            completion as Continuation<Any?>,
        ).also { it.input = value }
        KIND_CHANNEL_COLLECT -> ShareFlowLambda(secondary, primary, completion as Continuation<Any?>, KIND_CHANNEL_COLLECT).also { it.input = value }
        KIND_SHARE_INTENT -> ShareFlowLambda(secondary, input, primary, completion as Continuation<Any?>, KIND_SHARE_INTENT)
        KIND_STORE_EDIT -> ShareFlowLambda(secondary, input, primary, completion as Continuation<Any?>, KIND_STORE_EDIT)
        else -> ShareFlowLambda(secondary, primary, completion as Continuation<Any?>, KIND_ACTIVITY_AWAIT).also { it.input = value }
    } as Continuation<Unit>

    /**
     * Works on a fresh copy, so the label and input of this instance are never changed and it can
     * be invoked again.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as ShareFlowLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            // Rethrows a failure passed in before the body starts.
            result.getOrThrow()
            // The label is set before the body starts, so the resumption that delivers the body's
            // result lands in the branch for state 1.
            label = 1
            val body: suspend () -> Any? = when (kind) {
                KIND_STORE_FLOW -> ::runStoreFlow
                KIND_STORE_UPDATE -> ::runStoreUpdate
                KIND_CHANNEL_COLLECT -> ::runChannelCollect
                KIND_SHARE_INTENT -> ::runShareIntent
                KIND_STORE_EDIT -> ::runStoreEdit
                else -> ::runActivityAwait
            }
            // Resumes this lambda with the body's result once the body has suspended.
            body.startCoroutineUninterceptedOrReturn(this)
        }
        // On resume the body's value is returned, or its exception is rethrown.
        1 -> result.getOrThrow()
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }

    /**
     * Reads the current state in the store's own scope. Data is emitted at once, and a final state
     * ends the flow with no emission; any other state falls through. The flow then continues into
     * the store's cached state flow.
     */
    private suspend fun runStoreFlow(): Any? {
        val store = primary as StorageProvider
        val collector = input as FlowCollector<Any?>
        val state = withContext(
            store.scope.coroutineContext,
            StoreLambda(store, null, 2) as suspend CoroutineScope.() -> Any?,
        ) as StoreState
        if (state is DataState) {
            collector.emit(state.value)
        } else {
            if (state is UninitializedState) {
                throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            if (state is ReadErrorState) {
                // A read error surfaces to the collector as the original cause.
                throw state.cause
            }
            if (state is FinalState) {
                return Unit
            }
        }
        val stateFlow = store.cache.flow
        // Each stage wraps the one before it, so values pass through the start, check, step, map
        // and completion stages in that order before reaching the collector.
        val started = LinkedFlow(StoreLambda(store, null, 0), stateFlow, 6, false)
        val checked = LinkedFlow(started, StateCheckLambda(2, null), 8, false)
        val stepped = LinkedFlow(checked, StepLambda(state, null, 0), 7, false)
        val mapped = MappingFlow(1, stepped)
        val completed = LinkedFlow(mapped, CompletionLambda(store, null), 5, false)
        collector.emitAll(completed)
        return Unit
    }

    /**
     * Queues the transform for the store's write actor and suspends until the actor completes the
     * acknowledgement, returning its value.
     */
    private suspend fun runStoreUpdate(): Any? {
        val storage = primary as StorageProvider
        val scope = input as CoroutineScope
        // Has no parent job, so only the actor's completion of it, or the cancellation of this
        // awaiting caller, ends the wait below.
        val ack = CompletableDeferred<Any?>(parent = null)
        val lastState = storage.cache.currentState()
        val message = UpdateMessage(secondary as suspend (Any?) -> Any?, ack, lastState, scope.coroutineContext)
        val actor = storage.writeActor
        // trySend never suspends, so a full queue turns into a failure here instead of waiting.
        val sendResult = actor.messageQueue.trySend(message)
        if (sendResult.isClosed) {
            throw sendResult.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        // Covers a failed send on a channel that is still open.
        if (sendResult.isFailure) {
            throw IllegalStateException("Check failed.")
        }
        // The first pending message starts the consumer.
        if (actor.remainingMessages.value.getAndIncrement() == 0) {
            actor.scope.launch(block = LaunchLambda(actor, null, 3) as suspend CoroutineScope.() -> Unit)
        }
        return ack.await()
    }

    @OptIn(ExperimentalCoroutinesApi::class, InternalCoroutinesApi::class)
    private suspend fun runChannelCollect(): Any? {
        val scope = input as CoroutineScope
        val collector = secondary as FlowCollector<Any?>
        val channelFlow = primary as ChannelFlow<Any?>
        val flowContext = channelFlow.context
        val capacity = channelFlow.capacity
        // An optional channel falls back to the default buffer.
        val produceCapacity = if (capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else capacity
        val onBufferOverflow = channelFlow.onBufferOverflow
        val collectBlock = LaunchLambda(channelFlow, null, 4)
        // Keeps the flow's buffer-overflow policy, so a capacity of 0 with the suspend policy
        // gives a rendezvous hand-off between producer and collector.
        val channel = Channel<Any?>(produceCapacity, onBufferOverflow)
        // The flow's own context elements are combined with the caller's scope context to build
        // the producer's context.
        val producerContext = scope.newCoroutineContext(flowContext)
        val producer = ProducerCoroutine(producerContext, channel)
        // An ATOMIC start lets the producer body begin even if the scope is cancelled before it is
        // scheduled.
        producer.start<ProducerScope<Any?>>(
            CoroutineStart.ATOMIC,
            producer,
            collectBlock as suspend ProducerScope<Any?>.() -> Unit,
        )
        collector.emitAll(producer)
        return Unit
    }

    /**
     * Builds the intent on the sharer's dispatcher and starts it. Any non-cancellation error is
     * reported through the call's reply; on success nothing is replied here.
     */
    private suspend fun runShareIntent(): Any? {
        val call = input as ShareCall
        val reply = call.result
        val owner = call.owner
        val sharer = secondary as Sharer
        val outcome: Result<Unit> = try {
            val dispatcher = sharer.dispatcher
            val intent = withContext(
                dispatcher,
                StepLambda(sharer, primary as Map<*, *>, null) as suspend CoroutineScope.() -> Any?,
            )
            Sharer.start(sharer, intent as Intent)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val error = outcome.exceptionOrNull()
        if (error != null) {
            // Marks the request as handled and drops the callback before replying, so the error
            // reply is sent from here.
            val manager = owner.manager as ShareManager
            manager.handled.set(true)
            manager.callback = null
            reply.error("Share failed", error.message, error)
        }
        return Unit
    }

    private suspend fun runStoreEdit(): Any? {
        val store = (secondary as PreferenceHolder).store
        // Passes the key and a nullable Long to the edit block and returns whatever the store edit
        // returns.
        return StoreOps.edit(store, EditLambda(input as PreferenceKey, primary as Long?, null, 1))
    }

    /**
     * Registers a listener that sends layout updates into the producer channel, then suspends
     * until the channel closes or the producer is cancelled.
     */
    private suspend fun runActivityAwait(): Any? {
        val tracker = secondary as LayoutTracker
        val producer = input as ProducerCoroutine<Any?>
        val listener = SendingConsumer(1, producer)
        tracker.backend.register(primary as Activity, DirectExecutor(), listener)
        val unregister = CallbackAction(2, tracker, listener)
        // Unregisters the listener from the tracker when the channel closes or the producer is
        // cancelled.
        producer.awaitClose { unregister() }
        return Unit
    }

    /**
     * The kind codes range from 0 to 5; create and invokeSuspend treat any value not matched by
     * codes 0 to 4 as the activity-await kind.
     */
    internal companion object {
        const val KIND_STORE_FLOW: Int = 0
        const val KIND_STORE_UPDATE: Int = 1
        const val KIND_CHANNEL_COLLECT: Int = 2
        const val KIND_SHARE_INTENT: Int = 3
        const val KIND_STORE_EDIT: Int = 4
        const val KIND_ACTIVITY_AWAIT: Int = 5
    }
}
