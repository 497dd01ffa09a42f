package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.gl.GlUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The shadow that runs along the free edge of a turning page: a band as wide and as tall as the
 * page, dark at x = 0 and fading out towards x = slideWidth. PageRenderer moves it to the edge
 * and narrows it. Build and use it on the GL thread.
 */
class SlideRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec2 Position;\n"
            + "attribute float Alpha;\n"
            + "uniform mat4 ModelViewProjection;\n"
            + "varying float vAlpha;\n"
            + "void main(void)\n"
            + "{\n"
            + "vAlpha = Alpha;\n"
            + "gl_Position = ModelViewProjection * vec4(Position, 0.0, 1.0);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying float vAlpha;\n"
            + "void main(void)\n"
            + "{\n"
            + "gl_FragColor = vec4(0.0, 0.0, 0.0, vAlpha);\n"
            + "}\n";

    /**
     * Darkness of the shadow at the page edge.
     */
    private static final float EDGE_ALPHA = 0.4f;

    /**
     * Width of the band in page units; the page width given to setup.
     */
    float slideWidth;
    private float slideHeight;

    private int program;
    private int positionAttr;
    private int alphaAttr;
    private int mvpUniform;

    private final FloatBuffer vertexBuffer =
            ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    SlideRenderer() {
    }

    /**
     * PageRenderer passes layout.pageHeight first: the x extent of the page in its model matrix.
     */
    void setup(Context context, int width, int height) {
        slideWidth = width;
        slideHeight = height;

        if (program == 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            if (program == 0) {
                throw new RuntimeException("SlideRenderer: (program == 0)");
            }
            positionAttr = GLES20.glGetAttribLocation(program, "Position");
            alphaAttr = GLES20.glGetAttribLocation(program, "Alpha");
            mvpUniform = GLES20.glGetUniformLocation(program, "ModelViewProjection");
        }

        ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(0).put(0).put(EDGE_ALPHA);
        vertexBuffer.put(0).put(slideHeight).put(EDGE_ALPHA);
        vertexBuffer.put(slideWidth).put(0).put(0);
        vertexBuffer.put(slideWidth).put(slideHeight).put(0);
    }

    /**
     * Draws the band with matrix; the viewport set for the pages (rect) stays, and the matrix
     * already holds the landscape rotation.
     */
    void draw(Rect rect, float[] matrix, boolean landscape) {
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, matrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionAttr, 2, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttr);
        ((Buffer) vertexBuffer).position(2);
        GLES20.glVertexAttribPointer(alphaAttr, 1, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(alphaAttr);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttr);
        GLES20.glDisableVertexAttribArray(alphaAttr);
    }
}
