/*
 * A collect step that feeds values to a SuspendFunction and resumes through a Continuation.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface SuspendAction {
    Object collect(SuspendFunction suspendFunction, Continuation continuation);
}
