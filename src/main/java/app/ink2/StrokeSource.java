package app.ink2;

import com.evernote.eninkcontrol.model.PageRange;

/**
 * A stroke being drawn from touch input, which hands its segments to a StrokeStore.
 */
public interface StrokeSource {
    void addPoint(float x, float y, double velocity);

    void finish();

    void cancel();

    void setStyle(PageRange pageRange);
}
