/*
 * Supplies the drawing style; every call returns a new DefaultPdfStyle.
 */
package app.pdf2;

public class StyleFactory {
    public PdfStyle createStyle() {
        return new DefaultPdfStyle();
    }
}
