package device;

/**
 * Thrown when the screen metrics of the device cannot be read.
 */
public class ScreenInfoException extends RuntimeException {

    public ScreenInfoException(String message) {
        super(message);
    }

    public ScreenInfoException(String message, Throwable cause) {
        super(message, cause);
    }
}
