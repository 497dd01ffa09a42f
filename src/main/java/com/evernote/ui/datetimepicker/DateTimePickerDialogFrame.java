package com.evernote.ui.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.evernote.R;

import com.evernote.ui.helper.AppHelper;

/**
 * Container that scales the date/time picker dialog down when it does not fit on the screen.
 */
public class DateTimePickerDialogFrame extends FrameLayout
{
    float designWidth;
    float designHeight;
    boolean scaled = false;
    public DateTimePickerDialogFrame(Context context)
    {
        this(context, null);
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Scaling is decided once at construction and again on every configuration change.
        scaleToScreen();


    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to 24dp when the platform dimension is missing or resolves to 0.
        if (result == 0) {
            result =  AppHelper.dpToPx(24.0f);
        }

        return result;
    }

    /**
     * Determine whether the fragment needs to be scaled down to fit the screen,
     * and if so do that.
     */
    private void scaleToScreen()
    {
        designWidth = (float)getResources().getDimension(R.dimen.picker_dialog_height);
        designHeight = (float)getResources().getDimension(R.dimen.picker_dialog_width);

        // Usable size is display height minus 2.4 status bars. With height 1920 and status bar 63
        // that is 1768.8; against a design width of 2000 the ratio is about 0.88.
        double maxWidth = (AppHelper.getDisplayHeight() - getStatusBarHeight()*2.4);

        float ratio = (float) maxWidth / designWidth;
        // Only shrinks; a ratio of 1 or more restores the unscaled size.
        if (ratio < 1f)
        {
            // shrink it
            setScaleX(ratio);
            setScaleY(ratio);
            scaled = true;
        }
        else
        {
            setScaleX(1f);
            setScaleY(1f);
            scaled = false;
        }
    }

    /**
     * Re-runs the scaling for the new configuration.
     */
    @Override
    protected  void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scaleToScreen();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setScale does not change measurement, so while scaled the frame is measured at fixed
        // design sizes (height as width, width as height) and keeps the incoming modes.
        if (scaled) {
            final int newwidthSpec = MeasureSpec.makeMeasureSpec((int)designHeight,
                    MeasureSpec.getMode(widthMeasureSpec));
            final int newheightSpec = MeasureSpec.makeMeasureSpec((int)designWidth,
                    MeasureSpec.getMode(heightMeasureSpec));
            super.onMeasure(newwidthSpec, newheightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
