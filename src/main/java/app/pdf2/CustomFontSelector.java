/*
 * Registers fonts with an iText font selector and turns text into phrases whose chunks use a font
 * that can show each character. Either constructor resolves its path list to the files that exist
 * and registers each one that loads with Identity-H encoding. The no-argument form first registers
 * STSongStd-Light, so that font is tried before the file fonts. toPhrase shapes Arabic script
 * before the selector splits the text, while findFont separately picks one whole font for a
 * string.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.languages.ArabicLigaturizer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CustomFontSelector extends FontSelector {

    private List<String> fontPaths;
    private List<File> fontFiles;

    public CustomFontSelector() {
        fontPaths = new DefaultFontPaths();

        try {

            // Order matters here: the selector uses the first added font that has a glyph, so this
            // font comes before every file font.
            BaseFont font = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
            addFont(new Font(font));

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadFontFiles();
    }

    public CustomFontSelector(List<String> fontPaths) {
        this.fontPaths = fontPaths;

        loadFontFiles();
    }

    private void loadFontFiles() {
        fontFiles = listFontFiles();
        for (File fontFile : fontFiles) {
            try {
                // A file that fails to load is skipped, so fontFiles can still list files that
                // were never registered.
                BaseFont font = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, true);
                addFont(new Font(font));
            } catch (Exception e) {
                // Safeguard against potentially invalid font files
            }
        }
    }

    public List<File> listFontFiles() {
        List<File> filesList = new LinkedList<File>();

        for (String path : fontPaths) {
            File file = new File(path);
            if (!file.exists()) continue;

            filesList.add(file);
        }

        return filesList;
    }

    /**
     * Each call loads every file again and keeps the last one that gives a positive width at 14
     * points. It throws when none does, including when no listed path exists.
     */
    public BaseFont findFont(String text) throws FontNotFoundException {
        BaseFont selectedFont = null;

        // Find the last font that matches our criteria
        for (File file : fontFiles) {
            try {
                BaseFont testFont = BaseFont.createFont(file.getAbsolutePath(), BaseFont.IDENTITY_H, true);
                if (testFont.getWidthPoint(text, 14) > 0) {
                    selectedFont = testFont;
                }
            } catch (Exception e) {

            }
        }

        if (selectedFont == null) {
            throw new FontNotFoundException();
        }

        return selectedFont;
    }

    public Phrase toPhrase(String text, boolean shouldReverse) {
        DaltetroTextDirection direction = DaltetroTextDirection.getDirectionFromText(text);

        // Run direction 3 is right-to-left, 2 is left-to-right
        ArabicLigaturizer ligaturizer = direction == DaltetroTextDirection.RIGHT_TO_LEFT ?
                new ArabicLigaturizer(3, 0) :
                new ArabicLigaturizer(2, 0);

        String processedText = ligaturizer.process(text);

        Phrase phrase = super.process(processedText);

        // This reverses the order of the chunks, not the characters inside each chunk;
        // left-to-right text keeps its order whatever shouldReverse is.
        if (direction == DaltetroTextDirection.RIGHT_TO_LEFT && shouldReverse) {
            Collections.reverse(phrase);
        }

        return phrase;
    }

}
