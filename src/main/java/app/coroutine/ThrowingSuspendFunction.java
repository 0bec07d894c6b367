/*
 * A SuspendFunction whose every invoke throws the Throwable it was built with, checked or not,
 * without a throws clause.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public final class ThrowingSuspendFunction implements SuspendFunction {
    public final Throwable exception;

    public ThrowingSuspendFunction(Throwable th) {
        this.exception = th;
    }

    @Override
    public final Object invoke(Object obj, Continuation continuation) {
        try {
            throw this.exception;
        } catch (Throwable thrown) {
            // rethrow never returns; writing throw here only lets the catch block end in a throw
            // statement.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
