package app.storage;

import app.storage.d_2;

import n5.c;

public final class ResumeContinuation extends n5.c {
    public d_2 target;
    public Object result;
    public int label;
    public final d_2 flow;

    public ResumeContinuation(d_2 flow, c completion) {
        this.flow = flow;
        super(completion);
    }

    @Override
    public final Object k(Object $result) {
        this.result = $result;
        // Sets the sign bit of label so flow.a can tell this re-entry from a first call.
        this.label |= Integer.MIN_VALUE;
        return this.flow.a(null, this);
    }
}
