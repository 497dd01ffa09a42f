package app.shadow;

import android.graphics.Bitmap;

/**
 * Pairs a shadow bitmap with the x and y offsets where the shape starts inside it. A caller
 * subtracts these to line the bitmap up with the shape.
 */
public class ShadowResult {

    private Bitmap bitmap;
    private float offsetX;
    private float offsetY;

    public ShadowResult(Bitmap bitmap, float offsetX, float offsetY) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

}
