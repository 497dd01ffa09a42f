package app.pdf2;

import java.util.ArrayList;

/**
 * The font paths of a CustomFontSelector that uses one font file.
 */
public class FontFile extends ArrayList<String> {
    public FontFile(String path) {
        super(1);
        add(path);
    }
}
