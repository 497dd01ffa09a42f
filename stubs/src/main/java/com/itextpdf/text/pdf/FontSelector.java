// Stands for iText 5's com.itextpdf.text.pdf.FontSelector (iText may not be used here: its licence):
// splits text into chunks, each in the first added font that has its characters.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;

import java.util.ArrayList;
import java.util.List;

public class FontSelector {
    protected final List<Font> fonts = new ArrayList<>();

    public void addFont(Font font) {
        fonts.add(font);
    }

    public Phrase process(String text) {
        if (fonts.isEmpty()) {
            throw new IndexOutOfBoundsException("No font is defined.");
        }
        Phrase phrase = new Phrase();
        StringBuilder sb = new StringBuilder();
        Font lastFont = null;
        int len = text.length();
        for (int k = 0; k < len; ) {
            int cp = text.codePointAt(k);
            int n = Character.charCount(cp);
            Font chosen = null;
            if (cp == '\n' || cp == '\r') {
                chosen = lastFont != null ? lastFont : fonts.get(0);
            } else {
                for (Font font : fonts) {
                    if (font.getBaseFont().charExists(cp)) {
                        chosen = font;
                        break;
                    }
                }
            }
            if (chosen != null) {
                if (lastFont != null && lastFont != chosen && sb.length() > 0) {
                    phrase.add(new Chunk(sb.toString(), lastFont));
                    sb.setLength(0);
                }
                sb.appendCodePoint(cp);
                lastFont = chosen;
            }
            k += n;
        }
        if (sb.length() > 0) {
            phrase.add(new Chunk(sb.toString(), lastFont));
        }
        return phrase;
    }
}
