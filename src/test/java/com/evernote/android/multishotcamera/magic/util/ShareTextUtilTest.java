package com.evernote.android.multishotcamera.magic.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The recognised text exported as a TXT file, to the file named after its document. */
@RunWith(start.HostRunner.class)
public class ShareTextUtilTest {

    @Test
    public void aShorterTextExportedAgainIsAllTheFileHolds() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Scan.txt"); // one document, exported twice
        ShareTextUtil.INSTANCE.createTxtFile(file, "Page read: 60 x 80 pixels");
        ShareTextUtil.INSTANCE.createTxtFile(file, "Page read");
        assertEquals("Page read", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
