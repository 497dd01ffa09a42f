package errors;

/**
 * Thrown when a size is asked for before the window's views have been laid out.
 */
public class ViewNotReadyException extends Exception {

    public ViewNotReadyException() {
        super("The view has not been laid out yet");
    }
}
