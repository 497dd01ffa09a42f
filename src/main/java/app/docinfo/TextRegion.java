package app.docinfo;

/**
 * A rectangle of recognised text in a resource image, as the recognition index lists it (pixels,
 * top-left corner plus size). Two regions with the same rectangle are equal, so a region found by
 * several terms is kept once in a set.
 */
public class TextRegion {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public TextRegion(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextRegion)) {
            return false;
        }
        TextRegion other = (TextRegion) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "TextRegion(x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + ")";
    }
}
