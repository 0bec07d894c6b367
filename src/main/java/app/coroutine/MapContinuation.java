/*
 * Frame for a suspended Mapper.map call that holds the element being mapped; on resume it saves
 * the incoming result, sets the label's sign bit and calls mapper.map again with itself.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MapContinuation extends ContinuationImpl {
    public Object element;
    public Object result;
    public int label;
    public final Mapper mapper;

    public MapContinuation(Mapper mapper, Continuation continuation) {
        super(continuation);
        this.mapper = mapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.mapper.map(null, this);
    }
}
