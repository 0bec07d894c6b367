package app.result;

/**
 * The reply to a call, handed in by the UI host: one success or one error.
 */
public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
