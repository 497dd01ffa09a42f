// Stands for iText 5's com.itextpdf.text.exceptions.BadPasswordException (iText may not be used here:
// its licence): a PDF that the given password does not open.
package com.itextpdf.text.exceptions;

import java.io.IOException;

public class BadPasswordException extends IOException {
    public BadPasswordException(String message) {
        super(message);
    }
}
