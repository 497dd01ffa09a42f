package app.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A grid of textured quads covering 0..width x 0..height, used to show a page surface's texture.
 * Drawn folded, the grid is pressed towards its left edge, as a page turning about its spine
 * looks from the front. Build and use it on the GL thread.
 */
public class TexturedGrid {

    private static final int COLUMNS = 16;

    private static final String VERTEX_SHADER =
            "attribute vec2 Position;\n"
            + "attribute vec2 TextureCoord;\n"
            + "uniform mat4 ModelViewProjection;\n"
            + "varying vec2 tCoord;\n"
            + "void main(void)\n"
            + "{\n"
            + "tCoord = TextureCoord;\n"
            + "gl_Position = ModelViewProjection * vec4(Position, 0.0, 1.0);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D Sampler;\n"
            + "uniform float Shade;\n"
            + "varying vec2 tCoord;\n"
            + "void main(void)\n"
            + "{\n"
            + "vec4 c = texture2D(Sampler, tCoord);\n"
            + "gl_FragColor = vec4(c.rgb * Shade, c.a);\n"
            + "}\n";

    private final int program;
    private final int positionAttr;
    private final int texCoordAttr;
    private final int mvpUniform;
    private final int samplerUniform;
    private final int shadeUniform;

    private int width;
    private int height;

    /**
     * X, Y, U, V per vertex; two vertices per grid column edge, drawn as a triangle strip.
     */
    private final FloatBuffer vertexBuffer =
            ByteBuffer.allocateDirect((COLUMNS + 1) * 2 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public TexturedGrid(Context context) {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new RuntimeException("TexturedGrid: (program == 0)");
        }
        positionAttr = GLES20.glGetAttribLocation(program, "Position");
        texCoordAttr = GLES20.glGetAttribLocation(program, "TextureCoord");
        mvpUniform = GLES20.glGetUniformLocation(program, "ModelViewProjection");
        samplerUniform = GLES20.glGetUniformLocation(program, "Sampler");
        shadeUniform = GLES20.glGetUniformLocation(program, "Shade");
    }

    /**
     * PageRenderer passes layout.pageHeight first: the x extent of the page in its model matrix.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Draws texture over the grid with mvp. fold runs from 1 (flat) to 0 (edge on): the columns
     * are pressed towards x = 0, so the free edge lies at width * fold, where PageRenderer puts the
     * slide shadow, and the page darkens as it turns.
     */
    public void draw(int texture, float[] mvp, float fold) {
        if (texture == 0 || width <= 0 || height <= 0) {
            return;
        }
        fold = Math.max(0.0f, Math.min(1.0f, fold));

        ((Buffer) vertexBuffer).clear();
        for (int i = 0; i <= COLUMNS; i++) {
            float u = (float) i / COLUMNS;
            float x = u * width * fold;
            vertexBuffer.put(x).put(0).put(u).put(0);
            vertexBuffer.put(x).put(height).put(u).put(1);
        }

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
        GLES20.glUniform1f(shadeUniform, 0.5f + 0.5f * fold);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(samplerUniform, 0);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionAttr, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttr);
        ((Buffer) vertexBuffer).position(2);
        GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttr);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, (COLUMNS + 1) * 2);

        GLES20.glDisableVertexAttribArray(positionAttr);
        GLES20.glDisableVertexAttribArray(texCoordAttr);
    }
}
