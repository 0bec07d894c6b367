/*
 * A single-argument suspendable call that resumes through the given Continuation.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface SuspendFunction {
    Object invoke(Object obj, Continuation continuation);
}
