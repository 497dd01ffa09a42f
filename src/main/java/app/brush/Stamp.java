/*
 * Gives Painter a brush's size, center, dab spacing and per-phase coverage kernels.
 */
package app.brush;

public interface Stamp
{
    public int getStep();
    public int getCenterX();
    public int getCenterY();
    public int getHeight();
    public int[][][] getPatterns();
    public int getWidth();
}
