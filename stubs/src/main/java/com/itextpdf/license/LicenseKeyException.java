// Stands for iText's com.itextpdf.license.LicenseKeyException (iText may not be used here: its licence).
package com.itextpdf.license;

public class LicenseKeyException extends RuntimeException {
    public LicenseKeyException(String message) {
        super(message);
    }
}
