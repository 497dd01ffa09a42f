/*
 * Smooths incoming points and emits up to three interpolated points per input. Coordinates are
 * kept internally at 9 times the caller's units. resetPrediction seeds the state at a stroke's
 * start before predictPoints is used, and results are read from outX/outY up to the returned
 * count.
 */
package app.ink2;

public class PointPredictor {
    int inputX;
    int inputY;
    int lastPointX;
    int lastPointY;
    int[] outX = new int[3];
    int[] outY = new int[3];
    int smoothedX1;
    int smoothedX2;
    int smoothedY1;
    int smoothedY2;

    int predictPoints(int x, int y) {
        int[] tmpx = new int[3];
        int[] tmpy = new int[3];
        int ptoutCount = 0;
        int xip = x * 9;
        this.inputX = xip;
        int yip = y * 9;
        this.inputY = yip;
        // Targets one third and two thirds of the way from the previous input to the new one.
        int ip3x = ((xip - this.smoothedX2) / 3) + this.smoothedX2;
        int ip3y = ((yip - this.smoothedY2) / 3) + this.smoothedY2;
        int ip2x = (((xip - this.smoothedX2) * 2) / 3) + this.smoothedX2;
        int ip2y = (((yip - this.smoothedY2) * 2) / 3) + this.smoothedY2;
        // Three chained steps each move a third of the way toward the next target, so output lags
        // input. After a reset at 0, an input of 90 (internally 810) gives internal points 0, 90
        // and 240.
        tmpx[0] = this.smoothedX1 + ((this.smoothedX2 - this.smoothedX1) / 3);
        tmpy[0] = this.smoothedY1 + ((this.smoothedY2 - this.smoothedY1) / 3);
        tmpx[1] = tmpx[0] + ((ip3x - tmpx[0]) / 3);
        tmpy[1] = tmpy[0] + ((ip3y - tmpy[0]) / 3);
        tmpx[2] = tmpx[1] + ((ip2x - tmpx[1]) / 3);
        tmpy[2] = tmpy[1] + ((ip2y - tmpy[1]) / 3);
        this.smoothedX1 = tmpx[2];
        this.smoothedX2 = xip;
        this.smoothedY1 = tmpy[2];
        this.smoothedY2 = yip;
        for (int i = 0; i < 3; i++) {
            // (v + 4) / 9 rounds back to caller units. A point is emitted only when it is more
            // than 1 unit (Manhattan) from the last emitted one, so 0 to 3 points result; in the
            // case above, 10 and 27.
            int tx = (tmpx[i] + 4) / 9;
            int ty = (tmpy[i] + 4) / 9;
            int d = tx - this.lastPointX;
            if (d < 0) {
                d = -d;
            }
            int dy = ty - this.lastPointY;
            if (dy < 0) {
                dy = -dy;
            }
            if (d + dy > 1) {
                this.outX[ptoutCount] = tx;
                this.lastPointX = tx;
                this.outY[ptoutCount] = ty;
                this.lastPointY = ty;
                ptoutCount++;
            }
        }
        return ptoutCount;
    }

    int resetPrediction(int x, int y) {
        int xi = x * 9;
        this.smoothedX2 = xi;
        this.smoothedX1 = xi;
        this.inputX = xi;
        int yi = y * 9;
        this.smoothedY2 = yi;
        this.smoothedY1 = yi;
        this.inputY = yi;
        this.outX[0] = x;
        this.lastPointX = x;
        this.outY[0] = y;
        this.lastPointY = y;
        return 1;
    }
}
