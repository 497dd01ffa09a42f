/*
 * Thumbs-up glyph built from explicit cubic curves, returned as a Path or as its PathData builder.
 */
package app.annotations;

import android.graphics.Matrix;
import android.graphics.Path;

import app.markup.PathData;

public class ThumbsUpShape extends FillableShape {
    private PathData pathBuilder = new PathData();

    public ThumbsUpShape() {
        // The coordinates lie in a box of about 0 to 20 units (x -0.174 to 20.083, y -0.424 to
        // 19.717), not the 100-unit box the other shapes use. For that reason centerMatrix is not
        // applied here.
        pathBuilder.moveTo(5.052f, 5.498f);
        pathBuilder.cubicTo(5.566f, 5.506f, 5.99f, 5.379f, 6.337f, 5.104f);
        pathBuilder.cubicTo(6.743f, 4.782f, 7.143f, 4.433f, 7.478f, 4.04f);
        pathBuilder.cubicTo(9.035f, 2.202f, 10.828f, 0.712f, 13.23f, 0.144f);
        pathBuilder.cubicTo(15.627f, -0.424f, 18.348f, 0.754f, 19.486f, 2.833f);
        pathBuilder.cubicTo(20.033f, 3.833f, 20.083f, 4.913f, 19.919f, 6.021f);
        pathBuilder.cubicTo(19.73f, 7.283f, 19.229f, 8.417f, 18.49f, 9.445f);
        pathBuilder.cubicTo(17.855f, 10.332f, 17.165f, 11.177f, 16.523f, 12.059f);
        pathBuilder.cubicTo(15.53f, 13.422f, 14.711f, 14.877f, 14.26f, 16.519f);
        pathBuilder.cubicTo(14.101f, 17.1f, 14.084f, 17.689f, 14.133f, 18.287f);
        pathBuilder.cubicTo(14.149f, 18.467f, 14.142f, 18.653f, 14.112f, 18.834f);
        pathBuilder.cubicTo(14.036f, 19.328f, 13.688f, 19.635f, 13.184f, 19.676f);
        pathBuilder.cubicTo(12.662f, 19.717f, 12.155f, 19.615f, 11.667f, 19.441f);
        pathBuilder.cubicTo(9.669f, 18.719f, 7.725f, 17.881f, 5.907f, 16.764f);
        pathBuilder.cubicTo(4.469f, 15.879f, 3.155f, 14.85f, 2.046f, 13.573f);
        pathBuilder.cubicTo(0.982f, 12.348f, 0.207f, 10.973f, 0.041f, 9.331f);
        pathBuilder.cubicTo(-0.174f, 7.174f, 0.41f, 5.275f, 2.034f, 3.781f);
        pathBuilder.cubicTo(2.939f, 2.947f, 4.008f, 2.617f, 5.231f, 2.937f);
        pathBuilder.cubicTo(5.389f, 2.978f, 5.545f, 3.042f, 5.694f, 3.115f);
        pathBuilder.cubicTo(6.106f, 3.314f, 6.383f, 3.624f, 6.421f, 4.096f);
        pathBuilder.cubicTo(6.46f, 4.584f, 6.183f, 4.906f, 5.804f, 5.142f);
        pathBuilder.cubicTo(5.586f, 5.279f, 5.336f, 5.365f, 5.052f, 5.498f);
        pathBuilder.closePath();
        // A (-9, -9) shift puts the glyph around the origin; the start point (5.052, 5.498)
        // becomes (-3.948, -3.502).
        Matrix m = new Matrix();
        m.postTranslate(-9, -9);
        pathBuilder.transform(m);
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
