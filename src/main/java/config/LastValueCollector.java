package config;

import app.coroutine.SuspendFunction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * The collector of collectStep: keeps each value it gets in the ref.
 */
public record LastValueCollector(ObjectRef ref) implements SuspendFunction {
    @Override
    public Object invoke(Object value, Continuation continuation) {
        // Each value overwrites the last, so only the final one remains once collection ends.
        ref.element = value;
        return Unit.INSTANCE;
    }
}
