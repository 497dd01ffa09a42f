// Stands for iText 5's com.itextpdf.text.BadElementException (iText may not be used here: its licence).
package com.itextpdf.text;

public class BadElementException extends DocumentException {
    public BadElementException(Exception ex) {
        super(ex);
    }

    public BadElementException(String message) {
        super(message);
    }
}
