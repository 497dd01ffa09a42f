package app.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageLayout;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the layout's image (PageLayout.backgroundResId; 0 means none) over the notebook rect, on
 * top of the pages. Build and use it on the GL thread.
 */
public class TextureRenderer {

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
            + "varying vec2 tCoord;\n"
            + "void main(void)\n"
            + "{\n"
            + "gl_FragColor = texture2D(Sampler, tCoord);\n"
            + "}\n";

    private int program;
    private int positionAttr;
    private int texCoordAttr;
    private int mvpUniform;
    private int samplerUniform;

    private int texture;
    private int textureResId;
    private final PUSizeF textureSize = new PUSizeF();

    private final float[] mvp = new float[16];
    private final FloatBuffer vertexBuffer =
            ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public TextureRenderer() {
    }

    /**
     * Builds the program once and loads the layout's image when it changed.
     */
    public void prepare(Context context, PageLayout layout) {
        if (program == 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            if (program == 0) {
                throw new RuntimeException("TextureRenderer: (program == 0)");
            }
            positionAttr = GLES20.glGetAttribLocation(program, "Position");
            texCoordAttr = GLES20.glGetAttribLocation(program, "TextureCoord");
            mvpUniform = GLES20.glGetUniformLocation(program, "ModelViewProjection");
            samplerUniform = GLES20.glGetUniformLocation(program, "Sampler");
        }

        if (layout.backgroundResId != textureResId) {
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                texture = 0;
            }
            textureResId = layout.backgroundResId;
            if (textureResId != 0) {
                texture = GlUtil.loadTexture(context, textureResId, textureSize, false);
            }
        }
    }

    /**
     * Draws the image over the notebook rect moved by x, y view pixels.
     */
    public void draw(PageLayout layout, int x, int y) {
        if (program == 0 || texture == 0 || layout.viewWidth <= 0 || layout.viewHeight <= 0) {
            return;
        }

        Rect r = new Rect(layout.notebookRect);
        r.offset(x, y);

        GLES20.glViewport(0, 0, layout.viewWidth, layout.viewHeight);
        // View pixels, y down.
        Matrix.orthoM(mvp, 0, 0, layout.viewWidth, layout.viewHeight, 0, -1, 1);

        ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(r.left).put(r.top).put(0).put(0);
        vertexBuffer.put(r.left).put(r.bottom).put(0).put(1);
        vertexBuffer.put(r.right).put(r.top).put(1).put(0);
        vertexBuffer.put(r.right).put(r.bottom).put(1).put(1);

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(samplerUniform, 0);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionAttr, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttr);
        ((Buffer) vertexBuffer).position(2);
        GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttr);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttr);
        GLES20.glDisableVertexAttribArray(texCoordAttr);
    }
}
