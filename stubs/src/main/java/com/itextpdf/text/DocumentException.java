// Stands for iText 5's com.itextpdf.text.DocumentException (iText may not be used here: its licence).
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException() {
        super();
    }

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception ex) {
        super(ex);
    }
}
