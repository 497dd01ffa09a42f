package com.evernote.ui.bubblefield;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Children placed left to right that wrap to a new row when they do not fit. */
@RunWith(start.HostRunner.class)
public class WrapLayoutTest {

    /** A taller child wraps to the second row: the height measured is the height that the rows are laid out in. */
    @Test
    public void aTallerChildThatWrapsIsMeasuredAsLaidOut() {
        WrapLayout wrap = new WrapLayout(RuntimeEnvironment.getApplication());
        View low = new View(wrap.getContext());
        low.setMinimumHeight(10);
        View tall = new View(wrap.getContext());
        tall.setMinimumHeight(30);
        wrap.addView(low);
        wrap.addView(tall);

        wrap.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        wrap.layout(0, 0, wrap.getMeasuredWidth(), wrap.getMeasuredHeight());

        // the tall child starts the second row, right below the low one's row
        assertEquals(0, tall.getLeft());
        int rowsBottom = tall.getBottom() + (int) ((WrapLayout.WrapLayoutParams) tall.getLayoutParams()).verticalMargin;
        assertEquals(rowsBottom, wrap.getMeasuredHeight());
    }
}
