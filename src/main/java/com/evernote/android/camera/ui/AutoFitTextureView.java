package com.evernote.android.camera.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.TextureView;

/**
 * The camera preview surface of the camera layouts (R.id.textureView_camera). The controller reads
 * its size to pick the preview size and sets the preview transform on it.
 */
public class AutoFitTextureView extends TextureView {

    private SurfaceTextureListener mSurfaceTextureListener;
    private boolean mListenForOrientationChange;
    private int mDisplayRotation = -1;

    /**
     * A turn of the display by 180 degrees changes neither the view's size nor the configuration,
     * so the texture listener hears of it here, as a size change with the current size; that makes
     * the camera refresh the preview transform.
     */
    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Display display = getDisplay();
            if (display == null || display.getDisplayId() != displayId) {
                return;
            }
            int rotation = display.getRotation();
            if (rotation != mDisplayRotation) {
                mDisplayRotation = rotation;
                if (mSurfaceTextureListener != null && isAvailable()) {
                    mSurfaceTextureListener.onSurfaceTextureSizeChanged(getSurfaceTexture(), getWidth(), getHeight());
                }
            }
        }
    };

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        mSurfaceTextureListener = listener;
        super.setSurfaceTextureListener(listener);
    }

    /**
     * @param listen whether display rotations reach the texture listener while the view is attached
     */
    public void setListenForOrientationChange(boolean listen) {
        if (mListenForOrientationChange == listen) {
            return;
        }
        mListenForOrientationChange = listen;
        if (isAttachedToWindow()) {
            if (listen) {
                registerDisplayListener();
            } else {
                unregisterDisplayListener();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListenForOrientationChange) {
            registerDisplayListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mListenForOrientationChange) {
            unregisterDisplayListener();
        }
        super.onDetachedFromWindow();
    }

    private void registerDisplayListener() {
        DisplayManager displayManager = (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            Display display = getDisplay();
            mDisplayRotation = display != null ? display.getRotation() : -1;
            displayManager.registerDisplayListener(mDisplayListener, getHandler());
        }
    }

    private void unregisterDisplayListener() {
        DisplayManager displayManager = (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(mDisplayListener);
        }
    }
}
