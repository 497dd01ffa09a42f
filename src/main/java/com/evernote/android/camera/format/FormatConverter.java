package com.evernote.android.camera.format;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

/**
 * Converts camera preview frames (YUV, NV21) to RGBA bytes with RenderScript. The buffers are kept
 * and reused while the frame size stays the same, so a returned array is overwritten by the next
 * call. Subclasses add other conversions (grayscale) and share {@link #mGrayscaleBuffer}.
 */
public class FormatConverter {

    protected final Context mContext;

    /** Reused output of the grayscale conversion of subclasses. */
    protected byte[] mGrayscaleBuffer;

    private RenderScript mRenderScript;
    private ScriptIntrinsicYuvToRGB mYuvToRgb;
    private Boolean mRenderScriptSupported;

    private Allocation mInput;
    private Allocation mOutput;
    private byte[] mRgbaBuffer;
    private int mWidth;
    private int mHeight;

    public FormatConverter(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Whether RenderScript can be used on this device; it is set up on the first call.
     */
    public synchronized boolean isRenderScriptSupported() {
        if (mRenderScriptSupported == null) {
            try {
                mRenderScript = RenderScript.create(mContext);
                mYuvToRgb = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
                mRenderScriptSupported = true;
            } catch (RSRuntimeException e) {
                mRenderScriptSupported = false;
            }
        }
        return mRenderScriptSupported;
    }

    /**
     * @param yuvData a preview frame of {@code width} x {@code height}
     * @param format  the frame's image format (the preview frames are NV21)
     * @return RGBA bytes, 4 per pixel, row by row
     */
    public synchronized byte[] convertYuvToRgbaByte(byte[] yuvData, int width, int height, int format) {
        isRenderScriptSupported();
        if (mInput == null || mInput.getBytesSize() != yuvData.length || width != mWidth || height != mHeight) {
            if (mInput != null) {
                mInput.destroy();
            }
            if (mOutput != null) {
                mOutput.destroy();
            }
            Type yuvType = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(yuvData.length).create();
            mInput = Allocation.createTyped(mRenderScript, yuvType, Allocation.USAGE_SCRIPT);
            Type rgbaType = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript)).setX(width).setY(height).create();
            mOutput = Allocation.createTyped(mRenderScript, rgbaType, Allocation.USAGE_SCRIPT);
            mRgbaBuffer = new byte[width * height * 4];
            mWidth = width;
            mHeight = height;
        }
        mInput.copyFrom(yuvData);
        mYuvToRgb.setInput(mInput);
        mYuvToRgb.forEach(mOutput);
        mOutput.copyTo(mRgbaBuffer);
        return mRgbaBuffer;
    }
}
