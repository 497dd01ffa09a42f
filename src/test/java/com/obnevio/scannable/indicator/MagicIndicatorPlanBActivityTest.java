package com.obnevio.scannable.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evernote.android.multishotcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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

    /** After the splash the pages show their words; Next goes on to the offer, whose price line names the price once. */
    @Test
    public void theIntroPagesShowTheirWordsAndTheOffersPrice() {
        MagicIndicatorPlanBActivity activity = Robolectric.buildActivity(MagicIndicatorPlanBActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        ViewPager pager = activity.findViewById(R.id.indicator_viewpager);
        assertTrue(shows(pager, activity.getString(R.string.amsc_indicator_tip_first_title)));
        assertTrue(shows(pager, activity.getString(R.string.amsc_indicator_second_desc)));
        activity.findViewById(R.id.amsc_indicator_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Pay ¥98 a year to upgrade", ((TextView) activity.findViewById(R.id.tv_price_tip)).getText().toString());
        assertTrue(shows(pager, activity.getString(R.string.amsc_nux_abtest_quit_trial)));
    }

    /** Signed out, leaving the offer for the camera opens sign-in and says why. */
    @Test
    public void quittingTheOfferSignedOutAsksToSignIn() {
        MagicIndicatorPlanBActivity activity = Robolectric.buildActivity(MagicIndicatorPlanBActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        ((ViewPager) activity.findViewById(R.id.indicator_viewpager)).setCurrentItem(2, false);
        activity.findViewById(R.id.tv_quit_trial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.amsc_account_please_login), ShadowToast.getTextOfLatestToast());
    }
}
