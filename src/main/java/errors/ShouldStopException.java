package errors;

/**
 * Thrown by a long-running pass (the offline search indexing) when it has been asked to stop, so the
 * caller ends its loop after the current item.
 */
public class ShouldStopException extends Exception {

    public ShouldStopException() {
        super("Stop requested");
    }

    public ShouldStopException(String message) {
        super(message);
    }
}
