package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.evernote.eninkcontrol.model.PUSizeF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging2.TagLogger;

/**
 * Shader, program and texture helpers for the GL renderers. Every method issues GL calls and must
 * run on the GL thread.
 */
public final class GlUtil {

    private GlUtil() {
    }

    /**
     * Throws if GL reports an error; op names the call that was checked.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            TagLogger.verbose(op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Returns 0 when the shader does not compile.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            TagLogger.verbose("GlUtil: could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Builds a program from the two shader sources. Returns 0 when a shader does not compile or
     * the program does not link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] != GLES20.GL_TRUE) {
                TagLogger.verbose("GlUtil: could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        // The program keeps the attached shaders; they are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Builds a program from two raw resources holding the shader sources. Returns 0 when a
     * resource cannot be read or the program cannot be built.
     */
    public static int createProgramFromResources(Context context, int vertexResId, int fragmentResId) {
        String vertexSource = readRawText(context, vertexResId);
        String fragmentSource = readRawText(context, fragmentResId);
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        return createProgram(vertexSource, fragmentSource);
    }

    private static String readRawText(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            TagLogger.verbose("GlUtil: could not read resource " + resId);
            return null;
        }
    }

    /**
     * Loads an image resource into a new texture and stores the image size in size. With repeat
     * the texture wraps (GL_REPEAT, power-of-two images only in GL ES 2.0), otherwise it is clamped
     * to its edges. Returns 0 when the image cannot be decoded.
     */
    public static int loadTexture(Context context, int resId, PUSizeF size, boolean repeat) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the image at its pixel size instead of scaling it for screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            return 0;
        }

        int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] != 0) {
            int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            if (size != null) {
                size.set(bitmap.getWidth(), bitmap.getHeight());
            }
        }
        bitmap.recycle();
        return textureHandle[0];
    }
}
