package exceptions;

/**
 * Thrown when a notebook looked up by guid is not in the database. Unchecked: callers such as
 * DraftNote let it pass.
 */
public class NotebookNotFoundException extends RuntimeException {

    public NotebookNotFoundException(String message) {
        super(message);
    }
}
