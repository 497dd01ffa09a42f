package com.evernote.util;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evernote.R;
import com.evernote.ui.widget.SvgImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** An SVG image drawn at a size not yet cached. */
@RunWith(start.HostRunner.class)
public class SvgImageUtilTest {

    /** A view asking for rounded corners gets its picture, built on a worker thread, with its corners cut round. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRoundedSvgImageBuiltOffTheMainThreadHasRoundCorners() throws Exception {
        SvgImageView view = new SvgImageView(RuntimeEnvironment.getApplication());
        view.setCorners(20, true, true);
        view.layout(0, 0, 160, 90);
        view.setRawResourceId(R.raw.tier_carousel_search_image); // a blue rect over the whole picture
        waitUntil(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(0xff1565c0, shown.getPixel(80, 45));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }
}
