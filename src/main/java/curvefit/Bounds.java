package curvefit;

/**
 * Integer bounding box of a route's points, in the route's fixed-point coordinates. An empty box
 * (after reset) has zero width and height.
 */
class Bounds {
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private boolean empty = true;

    void reset() {
        minX = minY = maxX = maxY = 0;
        empty = true;
    }

    void set(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        empty = false;
    }

    /**
     * Grows the box to hold (x, y); on an empty box the point becomes the whole box.
     */
    void expand(int x, int y) {
        if (empty) {
            set(x, y, x, y);
            return;
        }
        if (x < minX) minX = x;
        if (y < minY) minY = y;
        if (x > maxX) maxX = x;
        if (y > maxY) maxY = y;
    }

    void copyFrom(Bounds other) {
        minX = other.minX;
        minY = other.minY;
        maxX = other.maxX;
        maxY = other.maxY;
        empty = other.empty;
    }

    int minX() {
        return minX;
    }

    int minY() {
        return minY;
    }

    int width() {
        return maxX - minX;
    }

    int height() {
        return maxY - minY;
    }
}
