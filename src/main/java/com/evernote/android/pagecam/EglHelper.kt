/*
 * Sets up EGL through the EGL10 API in the constructor: it initializes the default display, picks
 * an RGBA8888 config for OpenGL ES 2, creates a matching context, and creates a window surface
 * backed by a SurfaceTexture. makeCurrent binds that context and surface to the calling thread,
 * makeNoneCurrent unbinds them, and destroy releases everything. Callers should construct it, call
 * makeCurrent on the thread that issues GL calls, and call destroy last, since the fields are not
 * rebuilt afterwards.
 */
package com.evernote.android.pagecam

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class EglHelper {
    private val egl = EGLContext.getEGL() as EGL10
    private val display: EGLDisplay
    /**
     * eglInitialize writes the major and minor EGL version into this array.
     */
    private val version = IntArray(2)
    /**
     * eglChooseConfig writes the number of matching configs into this array.
     */
    private val numConfigs = IntArray(1)
    private val context: EGLContext
    private val surface: EGLSurface
    private val surfaceTexture: SurfaceTexture
    private val contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION
    /**
     * Key/value pairs ending in EGL_NONE that request a client version 2 context.
     */
    private val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
    /**
     * Only configs that can render ES 2 and have 8 bits for each of red, green, blue and alpha
     * match; the list ends with EGL_NONE.
     */
    private val configAttribs = intArrayOf(
            EGL14.EGL_RENDERABLE_TYPE,
            EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_RED_SIZE,
            8,
            EGL14.EGL_GREEN_SIZE,
            8,
            EGL14.EGL_BLUE_SIZE,
            8,
            EGL14.EGL_ALPHA_SIZE,
            8,
            EGL14.EGL_NONE)

    init {
        PageCamEglLogger.logger.debug("EglHelper constructor - got EGL")
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        PageCamEglLogger.logger.debug("EglHelper constructor - got display")

        egl.eglInitialize(display, version)
        PageCamEglLogger.logger.debug("EglHelper constructor - EGL initialized")

        // Room for a single config, so only the first match that EGL returns is used.
        val configs = arrayOfNulls<EGLConfig>(1)
        egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs)
        PageCamEglLogger.logger.debug("EglHelper constructor - chose config")
        val config = configs[0]

        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs)
        PageCamEglLogger.logger.debug("EglHelper constructor - context created")

        // The SurfaceTexture is the native window that the EGL window surface is created on.
        surfaceTexture = SurfaceTexture(0)
        PageCamEglLogger.logger.debug("EglHelper constructor - created surface texture")

        surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null)
        PageCamEglLogger.logger.debug("EglHelper constructor - created window surface")
    }

    /**
     * EGL binding is per thread, so this checks that the context, the display, and both the read
     * and draw surfaces are the ones bound on the calling thread.
     */
    private fun isCurrent(): Boolean {
        return context == egl.eglGetCurrentContext() &&
                display == egl.eglGetCurrentDisplay() &&
                surface == egl.eglGetCurrentSurface(EGL10.EGL_READ) &&
                surface == egl.eglGetCurrentSurface(EGL10.EGL_DRAW)
    }

    /**
     * Unbinding first keeps the surface and context from being current when they are destroyed, so
     * EGL does not defer their deletion; the surface is destroyed before its SurfaceTexture is
     * released, and the display is terminated last.
     */
    fun destroy() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(display, surface)
        surfaceTexture.release()
        egl.eglDestroyContext(display, context)
        egl.eglTerminate(display)
    }

    fun makeNoneCurrent(): Boolean {
        return egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
    }

    /**
     * When this helper's context and surface are already bound, it returns true without calling
     * eglMakeCurrent; otherwise it returns the result of eglMakeCurrent and logs only a failure.
     */
    fun makeCurrent(): Boolean {
        PageCamEglLogger.logger.debug("EglHelper setEAGLContext - called")
        val isCurrent = isCurrent()
        PageCamEglLogger.logger.debug(String.format("EglHelper setEAGLContext - is current context %b", isCurrent))
        if (!isCurrent) {
            val result = egl.eglMakeCurrent(display, surface, surface, context)
            if (!result) {
                PageCamEglLogger.logger.debug(String.format("EglHelper setEAGLContext - make current %b", result))
            }
            return result
        } else {
            return true
        }
    }
}
