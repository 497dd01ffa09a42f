package callback;

/**
 * The answer to a request sent with ApiCall. Both methods are called on the main thread, unless
 * the call was made with async(false).
 */
public interface ResponseCallback {

    /**
     * The server answered with a 2xx status; body is the response text.
     */
    void onSuccess(int statusCode, String body);

    /**
     * The server answered with another status (body or message as text), or the request failed
     * before an answer came (statusCode -1, the error message).
     */
    void onFailure(int statusCode, String message);
}
