package app.pdf2;

/**
 * No font of the selector has glyphs for the text.
 */
public class FontNotFoundException extends Exception {
    public FontNotFoundException() {
        super();
    }

    public FontNotFoundException(String message) {
        super(message);
    }
}
