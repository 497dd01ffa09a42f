package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.gl.TexturedGrid;

import logging2.TagLogger;

/**
 * An offscreen page: a framebuffer with a colour texture that PageRenderer draws a page into
 * between beginDraw and endDraw, then shows on screen through the shared grid. Build and use it
 * on the GL thread.
 */
class PageSurface {

    private final TexturedGrid grid;

    private int width;
    private int height;

    private int framebuffer;
    private int texture;
    private boolean sizeChanged = true;

    private final int[] handle = new int[1];

    PageSurface(Context context, TexturedGrid grid) {
        this.grid = grid;
    }

    /**
     * PageRenderer passes layout.pageHeight first: the x extent of the page in its model matrix.
     * The framebuffer is rebuilt at the next beginDraw.
     */
    void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }
    }

    /**
     * Binds the framebuffer and sets the viewport to it. Returns false, with nothing bound, when
     * the surface has no size or the framebuffer cannot be completed.
     */
    boolean beginDraw() {
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (sizeChanged || framebuffer == 0) {
            release();
            if (!create()) {
                release();
                return false;
            }
            sizeChanged = false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        return true;
    }

    /**
     * Drawing goes to the screen again.
     */
    void endDraw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Shows the page in rect; the matrix already holds the landscape rotation.
     */
    void draw(Rect rect, float[] matrix, boolean landscape) {
        drawFlip(rect, matrix, landscape, 1.0f);
    }

    /**
     * Shows the page in rect turned about its left edge: fold 1 is flat, 0 is edge on.
     */
    void drawFlip(Rect rect, float[] matrix, boolean landscape, float fold) {
        if (texture == 0) {
            return;
        }
        GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
        grid.setSize(width, height);
        grid.draw(texture, matrix, fold);
    }

    private boolean create() {
        GLES20.glGenTextures(1, handle, 0);
        texture = handle[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, handle, 0);
        framebuffer = handle[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            TagLogger.verbose("============= PageSurface: framebuffer incomplete " + status);
            return false;
        }
        return true;
    }

    private void release() {
        if (framebuffer != 0) {
            handle[0] = framebuffer;
            GLES20.glDeleteFramebuffers(1, handle, 0);
            framebuffer = 0;
        }
        if (texture != 0) {
            handle[0] = texture;
            GLES20.glDeleteTextures(1, handle, 0);
            texture = 0;
        }
    }
}
