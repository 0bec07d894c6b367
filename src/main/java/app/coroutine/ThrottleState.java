package app.coroutine;

/**
 * State of a ThrottleGate: when it opens next and the latest held-back element, if any.
 */
public final class ThrottleState {
    /**
     * Marker for "no pending element", so that a null element can still be held back.
     */
    public static final Object NONE = new Object();
    /**
     * Zero at start, so the first element always passes.
     */
    public long openAt;
    public Object pending = NONE;
}
