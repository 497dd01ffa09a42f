/*
 * Canvas drawing for a sign: a normal pass that can show selection handles, an editing pass, and a
 * pass through a supplied view-to-bitmap matrix.
 */
package com.evernote.skitchkit.signs;

import android.graphics.Canvas;
import android.graphics.Matrix;

import daltetro.transform.ScaledPaint;

public interface SignRenderer {
    public void render(final Canvas canvas, final ScaledPaint paint, final DaltetroDomSign sign, final boolean active, final boolean paintChildren);
    public void renderDrawing(final Canvas canvas, final ScaledPaint paint, final DaltetroDomSign sign);
    public void renderHit(final Canvas canvas, final ScaledPaint paint, final DaltetroDomSign sign, final Matrix viewToBitmap);
}
