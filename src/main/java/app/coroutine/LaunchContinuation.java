/*
 * Resumable frame for Flows.collectStep that keeps an ObjectRef and a LastValueCollector alive
 * while collection is suspended.
 */
package app.coroutine;

import config.LastValueCollector;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchContinuation extends ContinuationImpl {
    /**
     * ObjectRef is a mutable box, so a value stored into it before a suspension is still there
     * after resuming.
     */
    public ObjectRef ref;
    public LastValueCollector collector;
    public Object result;
    public int label;

    public LaunchContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit makes collectStep resume with the saved ref and collector.
        this.label |= Integer.MIN_VALUE;
        return Flows.collectStep(null, this);
    }
}
