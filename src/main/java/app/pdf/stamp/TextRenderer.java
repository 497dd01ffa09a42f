/*
 * Draws a string onto a PDF canvas with iText, using Roboto italic or bold from the system font
 * directory. The font selector splits the text into chunks, each with its own font, and
 * right-to-left chunks pass through Arabic ligature shaping first. The chunks are placed one after
 * another along a single line, starting at the given point.
 */
package app.pdf.stamp;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.languages.ArabicLigaturizer;

import java.util.Iterator;

import app.pdf2.CustomFontSelector;
import app.pdf2.FontFile;
import app.pdf2.FontNotFoundException;

public class TextRenderer {
    private ArabicLigaturizer arabicLigaturizer;
    private CustomFontSelector boldFont;
    private CustomFontSelector italicFont;
    private Resources resources;

    public TextRenderer(Resources resources) throws Exception {
        this.resources = resources;
        this.italicFont = new CustomFontSelector(new FontFile("/system/fonts/Roboto-Italic.ttf"));
        this.boldFont = new CustomFontSelector(new FontFile("/system/fonts/Roboto-Bold.ttf"));
        this.arabicLigaturizer = new ArabicLigaturizer();
    }

    private Phrase selectPhrase(boolean italics, Resources resources, String mText) throws Exception {
        // Only the resources argument is checked here. A null value throws FontNotFoundException,
        // which drawText catches.
        if (resources != null) {
            return italics ? this.italicFont.process(mText) : this.boldFont.process(mText);
        } else {
            throw new FontNotFoundException();
        }
    }

    public void drawText(PdfContentByte canvas, PointF startPoint, float mTextSize, int mColor, String mText, int alignment, boolean italics, Resources resources) {
        canvas.saveState();
        canvas.beginText();
        Phrase phrase;
        try {
            // On failure, the text block and the saved state are closed before returning, which
            // keeps the canvas's save/restore and begin/end pairs balanced; nothing is drawn.
            phrase = selectPhrase(italics, resources, mText);
        } catch (Exception e) {
            e.printStackTrace();
            canvas.endText();
            canvas.restoreState();
            return;
        }
        canvas.setLineWidth(0.0f);
        canvas.setColorFill(new BaseColor(mColor));
        // Mode 0 is iText's plain fill rendering, so the fill color set above is what appears.
        canvas.setTextRenderingMode(0);
        // The running offset is kept in whole points
        int newX = 0;
        Iterator it = phrase.getChunks().iterator();
        while (it.hasNext()) {
            Chunk chunk = (Chunk) it.next();
            String content = chunk.getContent();
            if (DaltetroTextDirection.getDirectionFromText(content) == DaltetroTextDirection.RIGHT_TO_LEFT) {
                content = this.arabicLigaturizer.process(content);
            }
            canvas.setFontAndSize(chunk.getFont().getBaseFont(), mTextSize);
            // Each chunk uses its own base font, all at the same size.
            canvas.showTextAligned(alignment, content, startPoint.x + newX, startPoint.y, 0.0f);
            // Alignment 0 is iText's left alignment, where chunks advance rightward; any other
            // alignment steps leftward instead. Example: widths of 10.7 and then 5.6 give offsets
            // of 0, 10, and then 15 after int truncation.
            if (alignment == 0) {
                newX += chunk.getFont().getBaseFont().getWidthPoint(content, mTextSize);
            } else {
                newX -= chunk.getFont().getBaseFont().getWidthPoint(content, mTextSize);
            }
        }
        canvas.endText();
        canvas.restoreState();
    }
}
