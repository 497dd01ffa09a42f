package com.obnevio.scannable.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.evernote.android.multishotcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import pl.droidsonroids.gif.GifDrawable;

/** The intro opens on the entrance GIF, then the splash and the brief intro follow. */
@RunWith(start.HostRunner.class)
public class MagicIndicatorPlanBActivityTest {

    @Test
    public void introShowsTheEntranceGifThenTheBriefIntro() {
        MagicIndicatorPlanBActivity activity = Robolectric.buildActivity(MagicIndicatorPlanBActivity.class).setup().get();

        ImageView preview = activity.findViewById(R.id.amsc_preview_img);
        assertTrue(preview.getDrawable() instanceof GifDrawable);
        assertTrue(preview.getDrawable().getIntrinsicWidth() > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(null, preview.getDrawable());
        assertTrue(activity.findViewById(R.id.amsc_brief_intro).isShown());
    }
}
