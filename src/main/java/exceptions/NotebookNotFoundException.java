package exceptions;

/**
 * Thrown when a notebook looked up by guid is not in the database.
 */
public class NotebookNotFoundException extends Exception {

    public NotebookNotFoundException(String message) {
        super(message);
    }
}
