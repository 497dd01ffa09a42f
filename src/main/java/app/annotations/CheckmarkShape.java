/*
 * Checkmark glyph: SVG path data parsed once into a PathData, shifted by centerMatrix, then handed
 * out as an Android Path or as the builder itself.
 */
package app.annotations;

import android.graphics.Path;

import app.markup.PathData;

public class CheckmarkShape extends FillableShape {
    private PathData pathBuilder = new PathData();

    public CheckmarkShape() {
        // Coordinates sit in a roughly 100-unit box; centerMatrix moves the start point (35.769,
        // 58.762) to (-2.231, 8.762).
        pathBuilder.parsePathData("M 35.769 58.762 C 35.169 58.762 34.596 58.518 34.183 58.083 L 28.088 51.689 " +
                "C 27.253 50.812 27.286 49.426 28.162 48.591 C 29.038 47.755 30.426 47.79 31.259 48.665 " +
                "L 35.768 53.395 L 46.706 41.916 C 47.541 41.041 48.928 41.007 49.804 41.841 " +
                "C 50.679 42.676 50.714 44.062 49.878 44.938 L 37.354 58.083 C 36.94 58.516 36.367 58.762 35.769 58.762 Z ");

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
