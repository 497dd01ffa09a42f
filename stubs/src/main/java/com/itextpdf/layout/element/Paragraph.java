// Stands for iText 7's com.itextpdf.layout.element.Paragraph (iText may not be used here: its licence):
// text with one font, size and alignment; layout.Document draws it with OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.properties.TextAlignment;

public class Paragraph {
    private final StringBuilder text = new StringBuilder();
    private PdfFont font;
    private float fontSize = 12;
    private TextAlignment textAlignment = TextAlignment.LEFT;

    public Paragraph() {
    }

    public Paragraph(String text) {
        this.text.append(text);
    }

    public Paragraph add(String text) {
        this.text.append(text);
        return this;
    }

    public String getText() {
        return text.toString();
    }

    public PdfFont getFont() {
        return font;
    }

    public void setFont(PdfFont font) {
        this.font = font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    /** The same paragraph as OpenPDF's. */
    public com.lowagie.text.Paragraph toOpenPdf() {
        com.lowagie.text.Font openPdfFont = font == null
                ? new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, fontSize)
                : new com.lowagie.text.Font(font.toOpenPdf(), fontSize);
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(text.toString(), openPdfFont);
        switch (textAlignment) {
            case CENTER:
                paragraph.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                break;
            case RIGHT:
                paragraph.setAlignment(com.lowagie.text.Element.ALIGN_RIGHT);
                break;
            case JUSTIFIED:
                paragraph.setAlignment(com.lowagie.text.Element.ALIGN_JUSTIFIED);
                break;
            case JUSTIFIED_ALL:
                paragraph.setAlignment(com.lowagie.text.Element.ALIGN_JUSTIFIED_ALL);
                break;
            default:
                paragraph.setAlignment(com.lowagie.text.Element.ALIGN_LEFT);
                break;
        }
        return paragraph;
    }
}
