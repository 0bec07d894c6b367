package app.storage;

import app.mapping.MappingFlow;

import kotlin.coroutines.Continuation;

public final class ResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public MappingFlow target;
    public Object result;
    public int label;
    public final MappingFlow flow;

    public ResumeContinuation(MappingFlow flow, Continuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label so flow.collect can tell this re-entry from a first call.
        this.label |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
