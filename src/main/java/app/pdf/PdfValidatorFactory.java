/*
 * Supplies the PdfValidator for PdfPageProvider, always a new PdfPermissionChecker.
 */
package app.pdf;

public class PdfValidatorFactory {
    public PdfValidator create() {
        return new PdfPermissionChecker();
    }
}
