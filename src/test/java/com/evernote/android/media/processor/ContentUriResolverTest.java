package com.evernote.android.media.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;



import org.junit.Test;
import org.junit.runner.RunWith;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked attachment's Uri is turned into the path that the media processor reads. */
@RunWith(HostRunner.class)
public class ContentUriResolverTest {

    private final ContentUriResolver resolver = new ContentUriResolver(RuntimeEnvironment.getApplication());

    @Test
    public void fileUriGivesItsPath() {
        assertEquals("/sdcard/DCIM/page.jpg", resolver.resolvePath(Uri.parse("file:///sdcard/DCIM/page.jpg")));
    }

    @Test
    public void otherSchemesGiveNoPath() {
        assertNull(resolver.resolvePath(Uri.parse("https://example.com/page.jpg")));
    }
}
