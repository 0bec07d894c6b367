/*
 * Tests the continuation-passing code of ChannelHandle, Flows, Mapper, StateAction and
 * ThrottleGate. Each collector or step yields first, so every path has to suspend and later resume
 * through its saved label instead of finishing in one pass. Values taken go into the got list,
 * which each test reads back. The file-level suppressions let the test reach members Kotlin would
 * otherwise hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import collectors.Collector
import flowinternal.CollectorWrapper
import flowops.ThrottleResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.*
import org.junit.Assert.*
import org.junit.Test
import sources.FlowSource
import support.ChannelHandle

// Kotlin calls the Java owners as suspend functions; each suspension here resumes from the event loop.
class CoroutineLibraryTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private val got = mutableListOf<Any?>()

    /** A collector that suspends (yield) before it takes each value. */
    private val slow = SuspendFunction { yield(); got += it; Unit }

    /** Calls a static step (Kotlin sees only the instance methods as suspend functions). */
    private suspend fun call(step: (Continuation<Any?>) -> Any?) = suspendCoroutineUninterceptedOrReturn(step)

    /** A rendezvous channel, so its reader also suspends in hasNext. */
    private fun CoroutineScope.chan(vararg e: Any?) = produce { e.forEach { send(it) } }

    @Test
    fun channelHandleKindsResumeAfterSuspending() = runBlocking {
        // Kind 0 with count 2 forwards only the first two of three elements and returns Unit.
        assertEquals(Unit, ChannelHandle(chan(1, 2, 3), 0, 2).invoke(slow))
        assertEquals(listOf<Any?>(1, 2), got)
        got.clear()
        // Kind 1 wraps slow in a Collector, which the test expects to deliver each element paired
        // with its index from 0.
        ChannelHandle(chan("a", "b"), 1, 0).invoke(Collector(slow))
        assertEquals(listOf(IndexedValue(0, "a"), IndexedValue(1, "b")), got)
        // Kind 2 returns how many elements went through, here 2; got is not cleared first, so 5
        // and 6 are appended after the pairs.
        assertEquals(2, ChannelHandle(chan(5, 6), 2, 0).invoke(slow))
    }

    @Test
    fun flowStepsResumeAfterSuspending() = runBlocking {
        // The first function yields and turns 1 into "<1>", which slow is expected to receive.
        Mapper(SuspendFunction { yield(); "<$it>" }, slow).map(1)
        call { Flows.zipStep(slow, chan(7, 8), true, it) }
        assertEquals(listOf<Any?>("<1>", 7, 8), got)
        // The source's body emits 1, yields, then emits 2, and collectStep is expected to return
        // the last value, 2.
        val source = FlowSource(SuspendFunction { (it as SuspendFunction).invoke(1); yield(); it.invoke(2) })
        assertEquals(2, call { Flows.collectStep(source, it) })
        produce<Any?> {
            // The action yields and then sends 9 into the produce block's own channel.
            val fill = StateAction(SuspendFunction { yield(); (it as ProducerScope<Any?>).send(9) })
            // update takes a ContinuationImpl, so it is called with one around this coroutine's.
            call { fill.update(this, object : ContinuationImpl(it) {
                override fun invokeSuspend(result: Result<Any?>) = result.getOrThrow()
            }) }
            assertTrue(isClosedForSend)
        }.consumeEach { got += it }
        // 9 still arrives through consumeEach although the channel was closed, because a closed
        // channel delivers what was sent before the close.
        assertEquals(9, got.last())
    }

    @Test(timeout = 5000)
    fun throttleGateLetsTheLatestHeldBackElementThroughWhenItOpens() = runBlocking {
        // With a 1000 ms window the first value passes at once and values arriving inside the
        // window are held back.
        val gate = ThrottleGate(slow, 1000, ThrottleState())
        assertEquals(ThrottleResult(true, 1), gate.invoke(1))
        assertEquals(ThrottleResult(false, null), gate.invoke(2))
        gate.invoke(3)
        // Waiting past the window makes the next call release the latest held value, 3 and not 2,
        // and keep 4 pending.
        delay(1100)
        assertEquals(ThrottleResult(true, 3), gate.invoke(4))
        assertEquals(4, gate.state.pending)
        assertEquals(listOf<Any?>(1, 3), got)
    }

    @Test
    fun emissionFromAnotherCoroutineViolatesTheFlowInvariant() = runBlocking {
        // The wrapper records runBlocking's context; both a different Job and an added
        // CoroutineName count as another context, so slow is never called.
        val wrapper = CollectorWrapper(slow, coroutineContext)
        for (other in listOf(Job(), CoroutineName("other"))) {
            val failure = runCatching { withContext(other) { wrapper.invoke(1) } }.exceptionOrNull()
            assertTrue(failure!!.message!!.startsWith("Flow invariant is violated"))
        }
        assertEquals(listOf<Any?>(), got)
    }

    @Test
    fun errorAndEndPaths() = runBlocking {
        val error = IllegalStateException("flow failed")
        val thrown = Exception("checked")
        // A buffered channel with one element already in it, so zipStep reads without suspending
        // and the collector's exception comes straight out.
        val ch = Channel<Any?>(1).apply { trySend(1) }
        assertSame(thrown, runCatching { call { Flows.zipStep(ThrowingSuspendFunction(thrown), ch, true, it) } }.exceptionOrNull())
        // A failing collector must also leave the channel closed for receive.
        assertTrue(ch.isClosedForReceive)
        // The action records the error it receives and then throws a different exception.
        val action: suspend (Any?, Any?) -> Any? = { _, e -> yield(); got += e; throw thrown }
        @Suppress("UNCHECKED_CAST")
        assertSame(thrown, runCatching { call { Flows.errorStep(slow, action as (Any?, Any?, Any?) -> Any?, error, it) } }.exceptionOrNull())
        // errorStep is expected to attach the original error to the action's exception as a
        // suppressed exception.
        assertArrayEquals(arrayOf(error), thrown.suppressed)
        assertEquals(listOf<Any?>(error), got)
        // A source that emits nothing makes collectStep throw NoSuchElementException.
        val none = runCatching { call { Flows.collectStep(FlowSource(SuspendFunction { yield() }), it) } }.exceptionOrNull()
        assertTrue(none is NoSuchElementException)
    }
}
