// Stands for iText 5's com.itextpdf.text.Phrase (iText may not be used here: its licence): a list of
// elements, here the chunks a FontSelector makes.
package com.itextpdf.text;

import java.util.ArrayList;
import java.util.List;

public class Phrase extends ArrayList<Element> implements Element {
    public Phrase() {
    }

    public Phrase(String string, Font font) {
        add(new Chunk(string, font));
    }

    public List<Chunk> getChunks() {
        List<Chunk> chunks = new ArrayList<>();
        for (Element element : this) {
            if (element instanceof Chunk) {
                chunks.add((Chunk) element);
            }
        }
        return chunks;
    }

    public String getContent() {
        StringBuilder buf = new StringBuilder();
        for (Chunk chunk : getChunks()) {
            buf.append(chunk.getContent());
        }
        return buf.toString();
    }
}
