/*
 * Callback that receives the Exception when an operation fails.
 */
package app.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
