// Stands for iText 7's com.itextpdf.kernel.font.PdfFontFactory (iText may not be used here: its
// licence): makes fonts with OpenPDF's BaseFont (which knows the Asian CID fonts such as STSong-Light).
package com.itextpdf.kernel.font;

import java.io.IOException;

public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    public static PdfFont createFont(String fontProgram, String encoding) throws IOException {
        try {
            return new PdfFont(com.lowagie.text.pdf.BaseFont.createFont(fontProgram, encoding,
                    com.lowagie.text.pdf.BaseFont.NOT_EMBEDDED));
        } catch (com.lowagie.text.DocumentException e) {
            throw new IOException(e);
        }
    }
}
