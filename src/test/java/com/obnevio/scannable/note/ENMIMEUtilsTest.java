package com.obnevio.scannable.note;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.HostRunner;

/** A scanned file attached to a note gets the MIME type its extension calls for. */
@RunWith(HostRunner.class)
public class ENMIMEUtilsTest {

    private final ENMIMEUtils utils = ENMIMEUtils.INSTANCE;

    @Test
    public void knownExtensionOverridesAWrongType() {
        assertEquals("image/png", utils.adjustForMimeType("png", "image/jpeg"));
        assertEquals("application/pdf", utils.adjustForMimeType("pdf", "application/octet-stream"));
        assertEquals("video/mp4", utils.adjustForMimeType("mp4", "video/quicktime"));
    }

    @Test
    public void matchingTypeIsKeptAsGiven() {
        assertEquals("IMAGE/JPEG", utils.adjustForMimeType("jpg", "IMAGE/JPEG"));
        assertEquals("application/zip", utils.adjustForMimeType("zip", "application/zip"));
    }

    @Test
    public void missingExtensionKeepsTheCallersType() {
        assertEquals("text/plain", utils.adjustForMimeType(null, "text/plain"));
        assertEquals("text/plain", utils.adjustForMimeType("", "text/plain"));
    }
}
