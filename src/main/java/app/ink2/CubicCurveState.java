/*
 * Smooths a stream of points into up to three output points per input and stores them in the
 * public outX/outY/outZ arrays. Coordinates are multiplied by 9 and kept in a running control
 * polygon from one call to the next. reset() seeds that polygon and the last emitted point, and
 * each emitPoints() call then advances both. After each call, callers should read only the first
 * count slots of the out arrays, because later slots keep values from earlier calls.
 */
package app.ink2;

public class CubicCurveState {
    /**
     * Each axis keeps three values in the ×9 scale: index 0 is the control point carried over from
     * the last call, index 1 is the previous input and index 2 is the latest input.
     */
    float x0;
    float x1;
    float x2;
    float y0;
    float y1;
    float y2;
    float z0;
    float z1;
    float z2;
    public float[] outX = new float[3];
    public float[] outY = new float[3];
    public float[] outZ = new float[3];
    float[] ctrlX = new float[3];
    float[] ctrlY = new float[3];
    float[] ctrlZ = new float[3];
    /**
     * The last emitted point, in unscaled units, which the distance filter in emitPoints()
     * measures against.
     */
    float lastX = 0.0f;
    float lastY = 0.0f;
    float lastZ = 0.0f;

    // Smooths the new point into up to three output points (outX/outY/outZ) and returns their count.
    // Only x and y are taken from the arguments; the z value set by reset() is kept.
    public int emitPoints(float x, float y, float z) {
        this.x2 = x * 9.0f;
        this.y2 = y * 9.0f;
        float newX = this.x2;
        float newY = this.y2;
        float newZ = this.z2;
        float thirdX = this.x1 + ((newX - this.x1) / 3.0f);
        float thirdY = this.y1 + ((newY - this.y1) / 3.0f);
        float thirdZ = this.z1 + ((newZ - this.z1) / 3.0f);
        float twoThirdsX = this.x1 + (((newX - this.x1) * 2.0f) / 3.0f);
        float twoThirdsY = this.y1 + (((newY - this.y1) * 2.0f) / 3.0f);
        float twoThirdsZ = this.z1 + (((newZ - this.z1) * 2.0f) / 3.0f);
        // Worked example after reset(0,0,0) and then emitPoints(3,0,0): x2 is 27, thirdX is 9 and
        // twoThirdsX is 18. ctrlX becomes 0, 3 and 8, and the outputs are 0.44, 0.78 and 1.33.
        // Only the last is more than one unit from lastX 0, so the call returns 1.
        this.ctrlX[0] = this.x0 + (((this.x1 - this.x0) * 1.0f) / 3.0f);
        this.ctrlY[0] = this.y0 + (((this.y1 - this.y0) * 1.0f) / 3.0f);
        this.ctrlZ[0] = this.z0 + (((this.z1 - this.z0) * 1.0f) / 3.0f);
        this.ctrlX[1] = this.ctrlX[0] + (((thirdX - this.ctrlX[0]) * 1.0f) / 3.0f);
        this.ctrlY[1] = this.ctrlY[0] + (((thirdY - this.ctrlY[0]) * 1.0f) / 3.0f);
        this.ctrlZ[1] = this.ctrlZ[0] + (((thirdZ - this.ctrlZ[0]) * 1.0f) / 3.0f);
        this.ctrlX[2] = this.ctrlX[1] + (((twoThirdsX - this.ctrlX[1]) * 1.0f) / 3.0f);
        this.ctrlY[2] = this.ctrlY[1] + (((twoThirdsY - this.ctrlY[1]) * 1.0f) / 3.0f);
        this.ctrlZ[2] = this.ctrlZ[1] + (((twoThirdsZ - this.ctrlZ[1]) * 1.0f) / 3.0f);
        // Slot 0 takes the newest control point, so the next call's curve continues from where
        // this one ended.
        this.x0 = this.ctrlX[2];
        this.x1 = newX;
        this.y0 = this.ctrlY[2];
        this.y1 = newY;
        this.z0 = this.ctrlZ[2];
        this.z1 = newZ;
        int count = 0;
        for (int index = 0; index < 3; index++) {
            float pointX = (this.ctrlX[index] + 4.0f) / 9.0f;
            float pointY = (this.ctrlY[index] + 4.0f) / 9.0f;
            float pointZ = (this.ctrlZ[index] + 4.0f) / 9.0f;
            // Distance is |dx|+|dy|, and z plays no part in it.
            float dx = pointX - this.lastX;
            if (dx < 0.0f) {
                dx = -dx;
            }
            float dy = pointY - this.lastY;
            if (dy < 0.0f) {
                dy = -dy;
            }
            // skip points within one unit of the last emitted point
            if (!(dx + dy <= 1.0f)) {
                // Each emitted point becomes the new reference, so the three candidates are
                // filtered against one another as well as against the previous call.
                this.lastX = pointX;
                this.outX[count] = pointX;
                this.lastY = pointY;
                this.outY[count] = pointY;
                this.lastZ = pointZ;
                this.outZ[count] = pointZ;
                count++;
            }
        }
        return count;
    }

    /**
     * Sets all three slots of each axis to the scaled point, so the first emitPoints() starts from
     * a degenerate curve. It writes the raw point as the single output and returns 1.
     */
    public int reset(float x, float y, float z) {
        this.x2 = x * 9.0f;
        float scaledX = this.x2;
        this.x0 = scaledX;
        this.x1 = scaledX;
        this.y2 = y * 9.0f;
        float scaledY = this.y2;
        this.y0 = scaledY;
        this.y1 = scaledY;
        this.z2 = z * 9.0f;
        float scaledZ = this.z2;
        this.z0 = scaledZ;
        this.z1 = scaledZ;
        this.outX[0] = x;
        this.lastX = x;
        this.outY[0] = y;
        this.lastY = y;
        this.outZ[0] = z;
        this.lastZ = z;
        return 1;
    }
}
