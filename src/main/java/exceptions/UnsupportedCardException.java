package exceptions;

/**
 * Thrown when a card provider is asked about a message card it does not handle.
 */
public class UnsupportedCardException extends RuntimeException {

    public UnsupportedCardException() {
        super("unsupported card");
    }
}
