package unnamed;

/**
 * Result of a BaseRequest, delivered on the main thread. Both methods do nothing unless overridden.
 */
public class ApiCallback<T> {

    public void onSuccess(T data) {
    }

    /**
     * errorCode is the envelope's ec, the HTTP status, or -1 when no answer came.
     */
    public void onError(int errorCode, String errorMsg) {
    }
}
