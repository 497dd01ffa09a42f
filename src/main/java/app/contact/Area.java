/*
 * Holds an integer width and height for size checks and proportional scaling: fitsWithin compares
 * both sides against a bound, and scaleTo uses scaleRatio so the longer side becomes the bound's
 * shorter side.
 */
package app.contact;

public class Area {
    public final int width;
    public final int height;

    public Area(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean fitsWithin(Area action) {
        if (action == null)
            return false;
        return width <= action.width && height <= action.height;
    }

    /**
     * Both sides are multiplied by one ratio and truncated toward zero, so 200x100 scaled to a
     * 50x80 bound uses 50/200 = 0.25 and gives 50x25.
     */
    public Area scaleTo(Area action) {
        double ratio = scaleRatio(action);
        return new Area((int) (width * ratio), (int) (height * ratio));
    }

    public double scaleRatio(Area action) {
        // Divides the bound's shorter side by this area's longer side, so the result always fits a
        // square as wide as the bound's shorter side.
        double min = Math.min(action.width, action.height);
        return min / (width > height ? width : height);
    }

    public int area() {
        return width * height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Area other = (Area) obj;
        if (height != other.height)
            return false;
        if (width != other.width)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public String toString() {
        return "Area [height=" + height + ", width=" + width + "]";
    }
}
