/*
 * Displays the elapsed time since the last reset in a TextView, as whole seconds formatted by
 * TimeFormat.MINUTES_ON_TWO_DIGITS. Nothing here schedules refreshes, so the caller must call
 * updateTime repeatedly. When visible is false, attaching and hiding leave the view alone, but its
 * text is still updated.
 */
package app.recording;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.audio.TimeFormat;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;

public class RecordingTimerController {

    protected static final TagLogger LOG = TagLogger.forTag("RecordingController");

    private long startTime;
    private final TextView timeView;
    private final boolean visible;

    public RecordingTimerController(TextView textView, boolean visible) {
        this.timeView = textView;
        this.visible = visible;
        // Detaches the view from any current parent so a later attachTo can add it; Android's
        // addView throws if the child already has a parent.
        if (visible) {
            hideTimer();
        }
        reset();
    }

    public void hideTimer() {
        if (this.visible) {
            ViewUtils.detachFromParent(this.timeView);
        }
    }

    public void updateTime() {
        // Elapsed milliseconds are cast to int, which holds up to about 24 days before wrapping.
        int currentTimeMillis = (int) (System.currentTimeMillis() - this.startTime);
        // Integer division drops the fraction, so 75,400 ms is shown as 75 seconds.
        this.timeView.setText(TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString(currentTimeMillis / 1000));
    }

    public void attachTo(ViewGroup viewGroup) {
        if (this.visible) {
            viewGroup.addView(this.timeView);
            // Shown as soon as it is attached.
            this.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts the count from now and refreshes the text at once, so the view shows zero elapsed
     * time.
     */
    public void reset() {
        this.startTime = System.currentTimeMillis();
        updateTime();
    }
}
