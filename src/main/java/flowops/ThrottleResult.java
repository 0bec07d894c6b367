package flowops;

/**
 * What a ThrottleGate call let through: an element, or nothing (passed false) when it held back.
 */
public record ThrottleResult(boolean passed, Object element) {
}
