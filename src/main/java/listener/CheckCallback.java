package listener;

/**
 * The answer to a request to toggle a picker file: true when the toggle was done.
 */
public interface CheckCallback {

    void onResult(boolean checkResult);
}
