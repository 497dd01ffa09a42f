// Stands for iText 5's com.itextpdf.text.Chunk (iText may not be used here: its licence): text in one
// font.
package com.itextpdf.text;

public class Chunk implements Element {
    private final StringBuffer content;
    private final Font font;

    public Chunk(String content, Font font) {
        this.content = new StringBuffer(content);
        this.font = font;
    }

    public String getContent() {
        return content.toString();
    }

    public Font getFont() {
        return font;
    }

    @Override
    public String toString() {
        return getContent();
    }
}
