package com.evernote.database.type;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A resource written to JSON and read back. */
@RunWith(start.HostRunner.class)
public class ResourceTest {

    /** A binary hash comes back byte for byte. */
    @Test
    public void aBinaryHashSurvivesTheJsonRoundTrip() throws Exception {
        byte[] hash = {(byte) 0xd4, 0x1d, (byte) 0x8c, (byte) 0xd9, (byte) 0x8f, 0x00, (byte) 0xb2, 0x04,
                (byte) 0xe9, (byte) 0x80, 0x09, (byte) 0x98, (byte) 0xec, (byte) 0xf8, 0x42, 0x7e};
        Resource resource = new Resource(hash, "image/png");

        assertArrayEquals(hash, new Resource(resource.toJson()).hash);
    }
}
