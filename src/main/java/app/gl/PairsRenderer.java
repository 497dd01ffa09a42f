package app.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.PageStrokes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;

/**
 * Draws strokes as GL triangles: each pair of neighbouring stroke points becomes a quad as wide
 * as the stroke, and a stroke with a fill colour is filled as a fan. Colours and widths are read
 * as PageCanvasRenderer reads them. Build and use it on the GL thread.
 */
public class PairsRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec2 Position;\n"
            + "uniform mat4 ModelViewProjection;\n"
            + "void main(void)\n"
            + "{\n"
            + "gl_Position = ModelViewProjection * vec4(Position, 0.0, 1.0);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform vec4 Color;\n"
            + "void main(void)\n"
            + "{\n"
            + "gl_FragColor = Color;\n"
            + "}\n";

    private final int program;
    private final int positionAttr;
    private final int mvpUniform;
    private final int colorUniform;

    private FloatBuffer vertexBuffer = allocate(1024);

    public PairsRenderer(Context context) {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new RuntimeException("PairsRenderer: (program == 0)");
        }
        positionAttr = GLES20.glGetAttribLocation(program, "Position");
        mvpUniform = GLES20.glGetUniformLocation(program, "ModelViewProjection");
        colorUniform = GLES20.glGetUniformLocation(program, "Color");
    }

    /**
     * Draws element with matrix. Widths are at least scale (the size of one pixel in page units).
     * Forced draws the selection look: the stroke in its inverted colour at twice its width, then
     * the stroke itself. Returns the drawn element, so the caller goes on with the next one from
     * the iterator; offset is the target area, which the matrix already maps to.
     */
    public InkElement drawStrokes(Iterator<? extends InkElement> iterator, InkElement element, float[] matrix, float scale, Rect offset, boolean forced) {
        if (element != null && element.isStroke()) {
            Stroke stroke = (Stroke) element;
            int color = stroke.getSegmentCount();
            if (forced && color != 0) {
                drawStroke(stroke, matrix, scale, color ^ 0xffffff, 2.0f);
            }
            drawStroke(stroke, matrix, scale, color, 1.0f);
        }
        return element;
    }

    /**
     * Draws the live strokes of a snapshot with matrix.
     */
    public void drawItems(PageStrokes.PageSnapshot snapshot, float[] matrix, float scale, Rect viewport) {
        if (snapshot == null) {
            return;
        }
        for (PageStrokes.PageEntry entry : snapshot.entries) {
            if (entry.strokeModel != null) {
                drawStroke(entry.strokeModel, matrix, scale, entry.strokeModel.getSegmentCount(), 1.0f);
            }
        }
    }

    private void drawStroke(Stroke stroke, float[] matrix, float scale, int color, float widthFactor) {
        float[] points = stroke.getPositions();
        if (points == null || points.length < 2) {
            return;
        }
        int count = points.length / 2;

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, matrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnableVertexAttribArray(positionAttr);

        // draw fill if the stroke has any background
        int fill = stroke.getFlags();
        if (fill != 0 && count >= 3) {
            FloatBuffer buffer = buffer(count * 2);
            buffer.put(points, 0, count * 2);
            draw(buffer, GLES20.GL_TRIANGLE_FAN, count, fill);
        }

        if (color == 0) {
            GLES20.glDisableVertexAttribArray(positionAttr);
            return;
        }

        float half = Math.max(stroke.getWidth() * widthFactor, scale) / 2.0f;

        if (count == 1) {
            // A single point is drawn as a square as wide as the stroke.
            FloatBuffer buffer = buffer(12);
            putQuad(buffer, points[0] - half, points[1], points[0] + half, points[1], half);
            draw(buffer, GLES20.GL_TRIANGLES, 6, color);
        } else {
            FloatBuffer buffer = buffer((count - 1) * 12);
            int quads = 0;
            for (int i = 0; i < count - 1; i++) {
                float x0 = points[i * 2];
                float y0 = points[i * 2 + 1];
                float x1 = points[i * 2 + 2];
                float y1 = points[i * 2 + 3];
                if (x0 == x1 && y0 == y1) {
                    continue;
                }
                putQuad(buffer, x0, y0, x1, y1, half);
                quads++;
            }
            if (quads > 0) {
                draw(buffer, GLES20.GL_TRIANGLES, quads * 6, color);
            }
        }

        GLES20.glDisableVertexAttribArray(positionAttr);
    }

    /**
     * Two triangles covering the segment x0,y0 - x1,y1 widened by half on each side.
     */
    private static void putQuad(FloatBuffer buffer, float x0, float y0, float x1, float y1, float half) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = -dy / length * half;
        float ny = dx / length * half;
        // The quad is stretched by half along the segment too, so joints and ends are covered.
        float ex = dx / length * half;
        float ey = dy / length * half;
        float ax = x0 - ex, ay = y0 - ey;
        float bx = x1 + ex, by = y1 + ey;

        buffer.put(ax + nx).put(ay + ny);
        buffer.put(ax - nx).put(ay - ny);
        buffer.put(bx + nx).put(by + ny);
        buffer.put(bx + nx).put(by + ny);
        buffer.put(ax - nx).put(ay - ny);
        buffer.put(bx - nx).put(by - ny);
    }

    private void draw(FloatBuffer buffer, int mode, int vertexCount, int argb) {
        ((Buffer) buffer).position(0);
        GLES20.glUniform4f(colorUniform,
                Color.red(argb) / 255.0f, Color.green(argb) / 255.0f, Color.blue(argb) / 255.0f,
                Color.alpha(argb) / 255.0f);
        GLES20.glVertexAttribPointer(positionAttr, 2, GLES20.GL_FLOAT, false, 2 * 4, buffer);
        GLES20.glDrawArrays(mode, 0, vertexCount);
    }

    /**
     * The reused vertex buffer, grown to hold at least floats values and emptied.
     */
    private FloatBuffer buffer(int floats) {
        if (vertexBuffer.capacity() < floats) {
            vertexBuffer = allocate(Math.max(floats, vertexBuffer.capacity() * 2));
        }
        ((Buffer) vertexBuffer).clear();
        return vertexBuffer;
    }

    private static FloatBuffer allocate(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
