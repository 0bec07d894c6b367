package app.coroutine;

import config.LaunchConfig;

import coroutines.Continuation;

import refs.ValueRef;

import runtime.BaseContinuation;

/**
 * Suspended state of collectStep.
 */
public final class LaunchContinuation extends BaseContinuation {
    public ValueRef ref;
    public LaunchConfig config;
    public Object result;
    public int label;

    public LaunchContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit makes collectStep resume with the saved ref and config.
        this.label |= Integer.MIN_VALUE;
        return Flows.collectStep(null, this);
    }
}
