package app.pdf;

/**
 * The PDF does not open with full permissions, so it must not be written.
 */
public class PdfPermissionException extends Exception {
    public PdfPermissionException() {
        super();
    }

    public PdfPermissionException(String message) {
        super(message);
    }
}
