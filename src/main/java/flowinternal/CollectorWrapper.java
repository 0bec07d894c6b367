package flowinternal;

import app.coroutine.SuspendFunction;
import app.messaging.TopicPublisher;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A collector bound to the collecting coroutine's context: each emission must come from that
 * coroutine before it is passed on.
 */
public final class CollectorWrapper implements SuspendFunction {
    public final SuspendFunction collector;
    public final CoroutineContext collectContext;

    public CollectorWrapper(SuspendFunction collector, CoroutineContext collectContext) {
        this.collector = collector;
        this.collectContext = collectContext;
    }

    @Override
    public Object invoke(Object value, Continuation continuation) {
        CoroutineContext currentContext = continuation.getContext();
        // The number of elements in the collect context; the emitting context must match exactly
        // as many for the check to pass.
        int collectSize = collectContext.fold(0, (n, e) -> n + 1);
        // Counts the emitting context's elements that match the collect context (throws for a foreign job).
        if ((int) currentContext.fold(0, new TopicPublisher(2, this)) != collectSize) {
            throw new IllegalStateException("Flow invariant is violated:\n\t\tFlow was collected in "
                    + collectContext + ",\n\t\tbut emission happened in " + currentContext + ".");
        }
        // Passed on with the emitter's continuation, so a suspending collector suspends the
        // emitting coroutine.
        return collector.invoke(value, continuation);
    }
}
