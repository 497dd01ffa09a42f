// Stands for iText 5's com.itextpdf.text.pdf.PdfEncryptor (iText may not be used here: its licence):
// reads a PDF's permission bits, through OpenPDF's class of that name.
package com.itextpdf.text.pdf;

public final class PdfEncryptor {
    private PdfEncryptor() {
    }

    public static String getPermissionsVerbose(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.getPermissionsVerbose(permissions);
    }

    public static boolean isPrintingAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isPrintingAllowed(permissions);
    }

    public static boolean isModifyContentsAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isModifyContentsAllowed(permissions);
    }

    public static boolean isCopyAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isCopyAllowed(permissions);
    }

    public static boolean isModifyAnnotationsAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isModifyAnnotationsAllowed(permissions);
    }

    public static boolean isFillInAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isFillInAllowed(permissions);
    }

    public static boolean isScreenReadersAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isScreenReadersAllowed(permissions);
    }

    public static boolean isAssemblyAllowed(int permissions) {
        return com.lowagie.text.pdf.PdfEncryptor.isAssemblyAllowed(permissions);
    }
}
