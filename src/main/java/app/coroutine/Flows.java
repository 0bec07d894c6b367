package app.coroutine;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import config.LastValueCollector;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * Suspending flow steps. A continuation of the step's own type with the sign bit set resumes it.
 */
public final class Flows {
    /**
     * Marker for "nothing collected yet", kept apart from null so a source that emits null still
     * counts as having emitted.
     */
    private static final Object NONE = new Object();

    /** Emits each element of the channel to the collector; cancels the channel at the end when consume. */
    public static Object zipStep(SuspendFunction collector, ReceiveChannel channel, boolean consume,
            Continuation continuation) {
        ZipContinuation c = continuation instanceof ZipContinuation k && k.label < 0 ? k : new ZipContinuation(continuation);
        // Clearing the resume flag leaves the label where the step stopped; label 0 is a fresh
        // call, and only then is state captured.
        int label = c.label &= Integer.MAX_VALUE;
        if (label == 0) {
            c.collector = collector;
            c.channel = channel;
            c.iterator = channel.iterator();
            c.consume = consume;
        }
        // On resume this holds the outcome of the call that suspended, such as hasNext's Boolean
        // at label 1.
        Object r = c.result;
        try {
            ResultKt.throwOnFailure(r);
            // Label 1 waits in hasNext, 2 in the collector.
            while (true) {
                // At label 1, r already holds the resumed hasNext answer, so hasNext is not asked
                // a second time.
                if (label != 1) {
                    c.label = 1;
                    if ((r = c.iterator.hasNext(c)) == getCOROUTINE_SUSPENDED()) return r;
                }
                // False means the channel is closed and drained, which ends the loop.
                if (!(Boolean) r) break;
                // Once the collector returns, label 2 makes the next pass ask hasNext again.
                label = c.label = 2;
                if ((r = c.collector.invoke(c.iterator.next(), c)) == getCOROUTINE_SUSPENDED()) return r;
            }
        } catch (Throwable t) {
            // The channel is cancelled before rethrowing, so a failing channel or collector still
            // releases a consumed channel.
            if (c.consume) c.channel.cancel((CancellationException) null);
            throw t;
        }
        if (c.consume) c.channel.cancel((CancellationException) null);
        return Unit.INSTANCE;
    }

    /** Runs the action on the collector with the error, which is suppressed in another throwable it throws. */
    public static Object errorStep(SuspendFunction collector, Function3 action, Throwable error,
            Continuation continuation) {
        ErrorContinuation c = continuation instanceof ErrorContinuation k && k.label < 0 ? k : new ErrorContinuation(continuation);
        try {
            ResultKt.throwOnFailure(c.result);
            // Only a fresh call records the error and runs the action; a resume just checks the
            // result above.
            if ((c.label &= Integer.MAX_VALUE) == 0) {
                c.error = error;
                c.label = 1;
                Object r = action.invoke(collector, error, c);
                if (r == getCOROUTINE_SUSPENDED()) return r;
            }
        } catch (Throwable t) {
            // The original error is attached to a different throwable so that neither is lost; the
            // same instance is rethrown as is, because addSuppressed of itself would throw.
            if (c.error != null && c.error != t) t.addSuppressed(c.error);
            throw t;
        }
        return Unit.INSTANCE;
    }

    /** Collects the source and returns its last value; NoSuchElementException when it gave none. */
    public static Object collectStep(SuspendAction source, Continuation continuation) {
        LaunchContinuation c = continuation instanceof LaunchContinuation k && k.label < 0 ? k : new LaunchContinuation(continuation);
        ResultKt.throwOnFailure(c.result);
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            // The ref starts at NONE, so an empty source can be told apart from one whose last
            // value was null.
            c.ref = new ObjectRef();
            c.ref.element = NONE;
            c.collector = new LastValueCollector(c.ref);
            c.label = 1;
            Object r = source.collect(c.collector, c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        // This check runs only after collection completes, so an empty source fails only at its
        // end.
        if (c.ref.element == NONE) throw new NoSuchElementException("Expected at least one element");
        return c.ref.element;
    }
}
