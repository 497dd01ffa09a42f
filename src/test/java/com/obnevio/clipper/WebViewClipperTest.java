package com.obnevio.clipper;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.obnevio.clipper.bean.ClipBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/** Clipping a page: clip data that the page's script gives and that does not parse ends the clip with an error. */
@RunWith(start.HostRunner.class)
public class WebViewClipperTest {

    @Test
    public void clipDataThatDoesNotParseEndsInAnError() throws Exception {
        WebViewClipper clipper = new WebViewClipper(RuntimeEnvironment.getApplication());
        AtomicReference<WebViewClipper.ClipError> error = new AtomicReference<>();
        clipper.setDelegate(new ClipCallback() {
            @Override
            public void onClipDone(ClipBean clip, WebViewClipper.ClipMode mode) {
            }

            @Override
            public void onClipError(WebViewClipper.ClipError e, String message) {
                error.set(e);
            }
        });
        clipper.startClip("https://example.com/", new Handler(Looper.getMainLooper()), WebViewClipper.ClipMode.ARTICLE);
        // the page's script calls JSBridge.clipDone with what extension.clipArticle() gave
        Object bridge = shadowOf(clipper).getJavascriptInterface("JSBridge");
        Method clipDone = bridge.getClass().getMethod("clipDone", String.class);
        clipDone.setAccessible(true);
        clipDone.invoke(bridge, "not a clip");
        waitUntil(() -> error.get() != null);
        assertEquals(WebViewClipper.ClipError.JAVASCRIPT_ERROR, error.get());
    }
}
