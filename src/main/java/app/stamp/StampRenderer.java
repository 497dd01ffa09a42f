package app.stamp;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import app.shadow.ShadowDrawer;
import app.shadow.ShadowSettings;
import daltetro.transform.ScaledPaint;

/**
 * Draws stamps on a canvas.
 */
public interface StampRenderer {
    public void drawStamp(Canvas canvas, ScaledPaint paint, DaltetroDomStamp stampData, RectF bounds,
                          boolean isPreview, boolean isSelected);

    /**
     * The text drawn on the stamp's label plate.
     */
    public String getStampLabel(DaltetroDomStamp stampData);

    public void setShadowStyle(ShadowSettings style);

    public void setShadowRenderer(ShadowDrawer renderer);
}
