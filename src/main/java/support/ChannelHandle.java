/*
 * Runs one of three collection modes over a channel in hand-written continuation-passing form.
 * invoke picks the mode by kind. Each mode either reuses its own continuation on resumption or
 * makes a new one, stores the collector and counters in it, and hands a per-element lambda to
 * Flows.zipStep. When zipStep suspends, the suspended marker goes back to the caller. The later
 * resumption re-enters the same method, checks the result for failure and falls through to the
 * final return.
 */
package support;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import app.coroutine.ChannelContinuation;
import app.coroutine.CollectContinuation;
import app.coroutine.DispatchContinuation;
import app.coroutine.Flows;
import app.coroutine.SuspendFunction;
import collectors.Collector;
import flowinternal.CollectorWrapper;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref.IntRef;
import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * A handle on a channel. By kind, invoke passes the first count elements to a collector (0, call),
 * every element to a Collector (1, collect) or every element through a CollectorWrapper, returning
 * how many went (2, dispatch). Each runs Flows.zipStep over the channel until it closes.
 */
public record ChannelHandle(ReceiveChannel channel, int kind, int count) {
    // In each kind a set sign bit marks a resumption; label 1 waits for zipStep.
    public Object invoke(Object collector, Continuation continuation) {
        // Any kind other than 0 or 1, negative ones included, goes to dispatch.
        return switch (kind) {
            case 0 -> call((SuspendFunction) collector, continuation);
            case 1 -> collect((Collector) collector, continuation);
            default -> dispatch((SuspendFunction) collector, continuation);
        };
    }

    private Object call(SuspendFunction collector, Continuation continuation) {
        // A continuation is reused only if it was made for this same handle and its label is
        // negative; any other is wrapped in a new one around the caller's continuation.
        ChannelContinuation c = continuation instanceof ChannelContinuation k && k.handle == this && k.label < 0
                ? k : new ChannelContinuation(this, continuation);
        // A failure that zipStep delivered on resumption is rethrown here, before any state is
        // read.
        ResultKt.throwOnFailure(c.result);
        // Clearing the sign bit leaves 0 on a first call and 1 on a resumption, so a resumed call
        // skips setup and returns.
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            c.collector = collector;
            c.state = new IntRef();
            c.count = count;
            c.label = 1;
            Object r = Flows.zipStep((element, k) -> {
                IntRef passed = (IntRef) c.state;
                // Once count elements have passed, later ones are read but not forwarded. With
                // count 2 over 1, 2, 3 the collector sees 1 and 2, and 3 is dropped; count 0
                // forwards nothing.
                if (passed.element == c.count) return Unit.INSTANCE;
                passed.element++;
                return c.collector.invoke(element, k);
            }, channel, false, c);
            // Only the suspended marker is passed up; any other value from zipStep is dropped and
            // Unit returned.
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        return Unit.INSTANCE;
    }

    private Object collect(Collector collector, Continuation continuation) {
        CollectContinuation c = continuation instanceof CollectContinuation k && k.handle == this && k.label < 0
                ? k : new CollectContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            c.collector = collector;
            c.label = 1;
            Object r = Flows.zipStep(c.collector::emit, channel, false, c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        return Unit.INSTANCE;
    }

    private Object dispatch(SuspendFunction collector, Continuation continuation) {
        DispatchContinuation c = continuation instanceof DispatchContinuation k && k.handle == this && k.label < 0
                ? k : new DispatchContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            c.collector = collector;
            // The wrapper gets this continuation's context, so an emission from any other context
            // fails, as the flow-invariant test shows.
            c.wrapper = new CollectorWrapper(c.collector, c.getContext());
            c.label = 1;
            Object r = Flows.zipStep((element, k) -> {
                // The count rises before the wrapper runs, so an element whose emission throws is
                // still counted.
                c.count++;
                return c.wrapper.invoke(element, k);
            }, channel, false, c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        // The first pass and a resumption both return the count kept in the continuation, for
        // example 2 for a channel holding 5 and 6.
        return c.count;
    }
}
