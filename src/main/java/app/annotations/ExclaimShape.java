/*
 * Exclamation glyph built from parsed SVG path data and shifted by centerMatrix, exposed as a Path
 * or as its PathData builder.
 */
package app.annotations;

import android.graphics.Path;

import app.markup.PathData;

public class ExclaimShape extends FillableShape {
    private PathData pathBuilder = new PathData();

    public ExclaimShape() {
        // The first contour is the dot, a circle of radius about 2.26 around (39.171, 58.742),
        // moved to (1.171, 8.742) by centering. The third is the bar, from y 39 to 54.117. The
        // other contours are slivers a few hundredths of a unit wide near x 41.99 and x 36.35.
        pathBuilder.parsePathData("M 39.171 56.484 C 37.924 56.484 36.913 57.495 36.913 58.742 C 36.913 59.988 37.924 61 39.171 61 " +
                "C 40.417 61 41.427 59.988 41.427 58.742 C 41.427 57.495 40.418 56.484 39.171 56.484 Z " +
                "M 41.988 41.923 L 41.988 41.86 C 41.988 41.872 41.985 41.882 41.985 41.894 C 41.985 41.903 41.987 41.913 41.988 41.923 Z " +
                "M 39.171 39 C 37.651 39 36.411 40.214 36.354 41.735 L 36.353 41.855 C 36.353 42.113 36.387 42.364 36.452 42.601 " +
                "L 37.593 52.635 H 37.597 C 37.657 53.461 38.337 54.117 39.173 54.117 C 40.007 54.117 40.69 53.461 40.747 52.635 " +
                "H 40.752 L 41.893 42.601 C 41.954 42.376 41.984 42.138 41.988 41.893 C 41.911 40.386 40.682 39 39.171 39 Z " +
                "M 41.988 41.859 L 41.988 41.859 L 41.991 41.735 L 41.988 41.859 Z " +
                "M 41.988 41.943 C 41.989 41.974 41.992 41.816 41.992 41.847 C 41.992 41.85 41.989 41.855 41.989 41.858 L 41.988 41.943 Z " +
                "M 36.351 41.869 L 36.353 41.855 C 36.353 41.853 36.35 41.849 36.35 41.847 C 36.35 41.837 36.35 41.851 36.351 41.869 Z " +
                "M 36.354 41.943 C 36.354 41.964 36.353 41.904 36.351 41.869 L 36.351 41.923 L 36.354 41.943 Z");

        // get coordinates of path properly
        pathBuilder.transform(centerMatrix);
    }

    /**
     * Returns the builder's Path, so a caller that transforms it may alter what later draws use.
     */
    @Override
    public Path getPath() {
        return pathBuilder.getPath();
    }

    @Override
    public PathData getPathBuilder() {
        return pathBuilder;
    }
}
