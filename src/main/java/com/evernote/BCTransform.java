/*
 * Java layer over a native document-locating and image-processing engine. Every operation passes
 * the handle held in nativeHandle to a JNI method and wraps int results in Java types such as
 * ResultCode or AutoCaptureState. The handle stays 0 until a subclass assigns it from PageCamInitN
 * and must be freed with PageCamDestroyN, so callers need an initialized subclass before any other
 * call.
 */
package com.evernote;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.ImageFormat2;
import com.evernote.android.pagecam.ResultCode;
import com.evernote.android.pagecam.Rotation2;

public abstract class BCTransform {
  protected long nativeHandle = 0;
  protected AutoCaptureState locateResult;


  protected byte[] getImage(ImageFormat2 format, BCTransform.OutputType type, int[] params, int[] result) {
    // Format and output type travel as enum ordinals, so reordering the constants of ImageFormat2
    // or OutputType changes what the native side receives.
    return PageCamGetImageN(nativeHandle, format.ordinal(), type.ordinal(), params, result);
  }
  public native byte[] PageCamGetImageN(long handle, int format, int outputType, int[] params, int[] result);

  protected native long PageCamInitN(int flags);

  public int getLocateFlags(){ return PageCamGetLocateFlagsN(nativeHandle); }
  private native int PageCamGetLocateFlagsN(long handle);

  protected enum ContextParam {
    /**
     * Unlike OutputType, these constants carry explicit ids that are passed to the native context
     * setters, so their declaration order does not matter.
     */
    EP_DEFAULT(0), EP_CAMERA(1), EP_HARDWARE(2), EP_LENSPOSITION(3), EP_GYRODATA(4), EP_WBDATA(5), EP_TORCHDATA(6), EP_FLASHDATA(7),
    EP_ADJUSTINGFOCUS(8), EP_ACCELEROMETER(9), EP_ROTATIONRATE(10), EP_MAXLOGLEVEL(11);

    private final int _value;

    ContextParam(int value) {
      this._value = value;
    }

    public int getValue() {
      return _value;
    }
  }

  // sets the maximum native log level
  protected void setContextInt(int value) {
    // Despite its generic name, this always writes EP_MAXLOGLEVEL; no other context int can be set
    // through it.
    PageCamSetContextIntN(nativeHandle, ContextParam.EP_MAXLOGLEVEL.getValue(), value);
  }

  protected native void PageCamSetContextIntN(long handle, int param, int value);

  protected native void PageCamSetContextFloatArrayN(long handle, int param, float[] values);

  public void setFlags(int flags){ PageCamSetFlagsN(nativeHandle, flags); }
  private native void PageCamSetFlagsN(long handle, int flags);

  /**
   * Rotation is sent by getValue rather than by ordinal, and the native int status is turned back
   * into a ResultCode with fromInt.
   */
  public ResultCode setImageCompressed(byte[] data, Rotation2 rot){ return ResultCode.fromInt(PageCamSetImageCompressedN(nativeHandle, data, rot.getValue())); }
  private native int PageCamSetImageCompressedN(long handle, byte[] data, int rot);

  public ResultCode setImageRaw(byte[] data, int fmt, int stride, Rotation2 rot){ return ResultCode.fromInt(PageCamSetImageRawN(nativeHandle, data, fmt, stride, rot.getValue())); }
  private native int PageCamSetImageRawN(long handle, byte[] data, int fmt, int stride, int rot);

  /**
   * The subclass passes a reusable int array as points or quad and reads the located quad back
   * from it; the int return is decoded with AutoCaptureState.fromInteger.
   */
  protected native int PageCamVideoFrameLocateN(long handle, byte[] frame, int scanMode, int reserved, int pointCount, int[] points);
  protected native int PageCamDocLocateExN(long handle, int[] quad);
  public int processImage(){ return PageCamProcessImageN(nativeHandle); }
  private native int PageCamProcessImageN(long handle);

  public String getXml(){ return PageCamGetXMLN(nativeHandle); }
  private native String PageCamGetXMLN(long handle);

  protected native void PageCamResetN(long handle);

  protected native void PageCamDestroyN(long handle);


  /**
   * BCTOUTPSL_ProcDoc, at ordinal 0, is the output that getProcessedImage requests.
   */
  protected enum OutputType
  {
    BCTOUTPSL_ProcDoc,
    BCTOUTPSL_MA_Text,
    BCTOUTPSL_MP_Shared,
    BCTOUTPSL_MP_SharedText,
    BCTOUTPSL_MP_Private,
    BCTOUTPSL_MP_PrivateText,
    BCTOUTPSL_ICON_PLAIN,
    BCTOUTPSL_ICON_POSTER,
    BCTOUTPSL_ICON_PHOTO,
    BCTOUTPSL_ICON_POSTIT,
    BCTOUTPSL_3M_HOLDER_0,
    BCTOUTPSL_3M_HOLDER_1,
    BCTOUTPSL_3M_HOLDER_2,
    BCTOUTPSL_3M_HOLDER_3,
    BCTOUTPSL_SOURCE,
    BCTOUTPSL_EOE;
  }
}
