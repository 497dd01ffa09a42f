package app.stamp;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.itextpdf.text.pdf.PdfContentByte;

/**
 * Draws stamps into a PDF page; endY is the page height, for flipping y.
 */
public interface PdfStampPainter {
    public void drawStamp(PdfContentByte pcb, DaltetroDomStamp stampData, RectF bounds, float endY);
}
