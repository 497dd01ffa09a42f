/*
 * Cross glyph parsed from SVG path data and shifted by centerMatrix, returned as a Path or as its
 * builder.
 */
package app.annotations;

import android.graphics.Path;

import app.markup.PathData;

public class RejectShape extends FillableShape {
    private PathData pathBuilder = new PathData();

    /**
     * The cross is centred on (39.17, 50), with arms reaching about x 31 to 47 and y 41 to 58.5.
     * Centering moves the crossing point to (1.17, 0).
     */
    public RejectShape() {
         // cross
        pathBuilder.parsePathData("M 42.177 50 L 47.049 45.127 C 47.879 44.298 47.879 42.952 47.049 42.122 " +
                "C 46.219 41.292 44.874 41.292 44.044 42.122 L 39.172 46.995 L 34.299 42.122 " +
                "C 33.469 41.292 32.124 41.292 31.294 42.122 C 30.464 42.952 30.464 44.298 31.294 45.127 " +
                "L 36.166 50 L 31.293 54.871 C 30.463 55.7 30.463 57.047 31.293 57.877 " +
                "C 31.709 58.292 32.253 58.5 32.797 58.5 C 33.34 58.5 33.884 58.292 34.298 57.877 " +
                "L 39.171 53.005 L 44.043 57.877 C 44.458 58.292 45.002 58.5 45.547 58.5 C 46.089 58.5 46.634 58.292 47.048 57.877 " +
                "C 47.878 57.047 47.878 55.7 47.048 54.871 L 42.177 50 Z");

        // get coordinates of path properly
        pathBuilder.transform(centerMatrix);
    }

    @Override
    public Path getPath() {
        return pathBuilder.getPath();
    }

    @Override
    public PathData getPathBuilder() {
        return pathBuilder;
    }
}
