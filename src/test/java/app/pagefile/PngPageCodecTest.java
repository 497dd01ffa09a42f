package app.pagefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.notebook.FileNames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import start.HostRunner;

/** An ink page is saved as a PNG that carries the page's data and metadata, and opened again from it. */
@RunWith(HostRunner.class)
public class PngPageCodecTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageDataAndMetadataComeBackFromThePng() throws Exception {
        File png = folder.newFile("page.png");
        Files.write(png.toPath(), onePixelPng());
        File saved = new File(folder.getRoot(), "saved.png");

        PngPageCodec.appendPageData(png, "strokes".getBytes("UTF-8"), new JSONObject().put("page", 3), saved);

        try (InputStream in = new FileInputStream(saved)) {
            assertEquals(3, PngPageCodec.readMetadata(in).getInt("page"));
        }
        File pages = folder.newFolder("pages");
        assertTrue(PngPageCodec.expandPageResources(new FileInputStream(saved), pages, "p1"));
        assertEquals("strokes", new String(Files.readAllBytes(FileNames.metaFile(pages, "p1").toPath()), "UTF-8"));
    }

    @Test
    public void savingAPageAgainReplacesItsDataInValidPngChunks() throws Exception {
        File png = folder.newFile("page.png");
        Files.write(png.toPath(), onePixelPng());
        File first = new File(folder.getRoot(), "first.png");
        File second = new File(folder.getRoot(), "second.png");
        PngPageCodec.appendPageData(png, "strokes".getBytes("UTF-8"), new JSONObject().put("page", 3), first);
        PngPageCodec.appendPageData(first, "strokes".getBytes("UTF-8"), new JSONObject().put("page", 3), second);

        assertEquals(first.length(), second.length());
        // each chunk the codec wrote has the CRC of its type and data, as PNG requires
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(second.toPath()));
        file.position(8);
        for (int length = file.getInt(); length > 0; length = file.getInt()) {
            byte[] typeAndData = new byte[4 + length];
            file.get(typeAndData);
            CRC32 crc = new CRC32();
            crc.update(typeAndData);
            int written = file.getInt();
            if (typeAndData[0] == 'e') {
                assertEquals((int) crc.getValue(), written);
            }
        }
    }

    /** PNG signature, a 1x1 IHDR chunk and IEND (the codec does not check CRCs). */
    private static byte[] onePixelPng() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        out.write(new byte[]{0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0, 0, 0, 0});
        out.write(new byte[]{0, 0, 0, 0, 'I', 'E', 'N', 'D', 0, 0, 0, 0});
        return out.toByteArray();
    }
}
