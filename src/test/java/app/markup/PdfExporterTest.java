package app.markup;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Scanned page images are exported as a PDF with one page of the chosen size per image. */
@RunWith(HostRunner.class)
public class PdfExporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachImageBecomesAPageOfThePdf() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(jpeg("landscape.jpg", 300, 200));
        images.add(jpeg("portrait.jpg", 200, 300));
        File pdf = new File(folder.getRoot(), "scan.pdf");

        new PdfExporter().generatePdf(RuntimeEnvironment.getApplication(), pdf, images,
                new int[]{600, 800}, new Point(600, 800));

        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        Rectangle page = reader.getPageSize(2);
        assertEquals(600f, page.getWidth(), 0.5f);
        assertEquals(800f, page.getHeight(), 0.5f);
        reader.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to null, as on a device
    public void anUnreadableImageIsLeftOutOfThePdf() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(new File(folder.getRoot(), "missing.jpg").getPath());
        images.add(jpeg("portrait.jpg", 200, 300));
        File pdf = new File(folder.getRoot(), "scan.pdf");

        new PdfExporter().generatePdf(RuntimeEnvironment.getApplication(), pdf, images,
                new int[]{600, 800}, new Point(600, 800));

        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(1, reader.getNumberOfPages());
        reader.close();
    }

    private String jpeg(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }
}
