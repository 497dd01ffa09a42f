/*
 * A PageCamEngine that forwards every call to its own PageCamEngineImpl, except the two
 * image-processing entry points. Before delegating, those first log a short stack trace and call
 * CrashHandler's testNativeCrash. Plugged in where an engine is expected, it sets off the native
 * crash test each time an image or frame is processed, from inside the real capture path. The
 * delegate is created per instance, so destroy and release act only on this wrapper's engine.
 */
package com.evernote.ui;

import com.evernote.android.crash.CrashHandler;
import com.evernote.android.pagecam.AutoCaptureResult;
import com.evernote.android.pagecam.ImageFormat2;
import com.evernote.android.pagecam.PageCamEngine;
import com.evernote.android.pagecam.PageCamEngineImpl;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.android.pagecam.Rotation2;
import com.evernote.android.pagecam.ScanMode;
import com.evernote.util.SystemUtils;

class NativeCrashImageProcessor
  implements PageCamEngine
{
  final PreferenceClickHandler handler;
  /**
   * Engine that receives every call; it is not reassigned in this class.
   */
  PageCamEngine delegate;
  
  NativeCrashImageProcessor(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
    delegate = new PageCamEngineImpl();
  }
  
  @Override
  public byte[] encode(ImageFormat2 paramImageFormat2, int[] paramArrayOfInt)
  {
    return delegate.encode(paramImageFormat2, paramArrayOfInt);
  }
  
  @Override
  public void setScanMode(ScanMode paramScanMode, boolean paramBoolean)
  {
    delegate.setScanMode(paramScanMode, paramBoolean);
  }
  
  @Override
  public void processImage(byte[] paramArrayOfByte, Rotation2 paramRotation2)
  {
    // The stack trace shows which caller reached processImage before the crash test runs.
    TestPreferenceActivity.LOGGER.warn("processImageCompressed(): testNativeCrash " + SystemUtils.getStackTraceStringChecked(5, true));
    CrashHandler.instance().testNativeCrash();
    // Delegation happens only if testNativeCrash returns.
    delegate.processImage(paramArrayOfByte, paramRotation2);
  }
  
  @Override
  public PageCamXmlResult getResult()
  {
    return delegate.getResult();
  }
  
  @Override
  public void destroy()
  {
    delegate.destroy();
  }
  
  @Override
  public void processFrame(byte[] paramArrayOfByte, int paramInt1, int paramInt2, Rotation2 paramRotation2)
  {
    TestPreferenceActivity.LOGGER.warn("processImageRaw(): testNativeCrash " + SystemUtils.getStackTraceStringChecked(5, true));
    // As in processImage, the crash test runs before the frame reaches the delegate.
    CrashHandler.instance().testNativeCrash();
    delegate.processFrame(paramArrayOfByte, paramInt1, paramInt2, paramRotation2);
  }
  
  @Override
  public AutoCaptureResult transformRgba(byte[] paramArrayOfByte, int paramInt1, int paramInt2, Rotation2 paramRotation2, boolean paramBoolean)
  {
    return delegate.transformRgba(paramArrayOfByte, paramInt1, paramInt2, paramRotation2, paramBoolean);
  }
  
  @Override
  public void setUseCpu(boolean paramBoolean)
  {
    delegate.setUseCpu(paramBoolean);
  }
  
  @Override
  public void reset()
  {
    delegate.reset();
  }
  
  @Override
  public byte[] encodeLatest(ImageFormat2 paramImageFormat2)
  {
    return delegate.encodeLatest(paramImageFormat2);
  }
  
  @Override
  public void release()
  {
    delegate.release();
  }
}
