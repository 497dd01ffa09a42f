package app.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The PDF viewer's page provider opens a two-page PDF and draws each page as it is. */
@RunWith(start.HostRunner.class)
public class PdfPageProviderTest {

    @Test
    public void twoPagePdfGivesTwoPagesDrawnAsTheyAre() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (PDDocument pdf = new PDDocument()) {
            PDPage inked = new PDPage(PDRectangle.A5);
            pdf.addPage(inked);
            try (PDPageContentStream content = new PDPageContentStream(pdf, inked)) {
                content.addRect(0, 0, 420, 300); // the lower half
                content.fill();
            }
            pdf.addPage(new PDPage(PDRectangle.A5));
            pdf.save(file);
        }
        PdfPageProvider provider = new PdfPageProvider();
        provider.setFile(file);
        provider.load2();
        provider.setViewWidth(100);

        assertEquals(2, provider.getPageCount());
        Bitmap first = provider.loadPageSynchronously2(0).getBitmap();
        assertEquals(100, first.getWidth());
        assertEquals(Color.BLACK, first.getPixel(50, first.getHeight() - 5));
        assertTrue(first.getPixel(50, 5) != Color.BLACK);
        Bitmap second = provider.loadPageSynchronously2(1).getBitmap();
        assertTrue(second.getPixel(50, second.getHeight() - 5) != Color.BLACK);
    }
}
