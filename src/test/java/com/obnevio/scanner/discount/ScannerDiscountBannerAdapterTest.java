package com.obnevio.scanner.discount;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.obnevio.scanner.BannerBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A shown pager takes the banner adapter before its banners arrive, then shows them. */
@RunWith(start.HostRunner.class)
public class ScannerDiscountBannerAdapterTest {

    @Test
    public void aShownPagerTakesTheAdapterBeforeItsBanners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        waitUntil(() -> pager.getWidth() > 0);

        ScannerDiscountBannerAdapter adapter = new ScannerDiscountBannerAdapter();
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<BannerBean> banners = new ArrayList<>();
        banners.add(new BannerBean("", "#ff8800"));
        adapter.setBanners(banners);
        adapter.notifyDataSetChanged();
        waitUntil(() -> pager.getChildCount() > 0);

        assertEquals(0xffff8800, ((ColorDrawable) pager.getChildAt(0).getBackground()).getColor());
    }
}
