/*
 * Renders one document into a new RGB_565 bitmap sized to the document frame, on an AsyncTask
 * worker thread. Only params[0] is drawn, and an empty array or a null first document yields null.
 * A BaseCanvasRenderer is set up with the shadow style chosen at construction, shadows on, a white
 * background, a FitMatrix as both the model-to-view matrix and the basis of the ScaledPaint, and
 * the StampRenderer as overlay. It then draws the whole document onto a canvas over that bitmap.
 */
package com.evernote.skitchkit.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;

import app.shadow.ShadowSettings;

import bitmaputil.BitmapUtils;

import daltetro.render.BaseCanvasRenderer;

import app.stamp.StampRenderer;

import daltetro.style.ResourceSizes;

import daltetro.style.Sizes;

import daltetro.transform.FitMatrix;

import daltetro.transform.ScaledPaint;

/**
 * Takes a DaltetroDomDocument and asynchronously renders it into a full-resolution Bitmap.
 */
public class RenderFullSizeBitmapTask extends AsyncTask<DaltetroDomDocument, Void, Bitmap>
{

    /**
     * Shadow style taken either from the given Sizes or from ResourceSizes built on the context.
     */
    private ShadowSettings renderSettings;
    private final StampRenderer renderListener;
    
    public RenderFullSizeBitmapTask(Sizes screenSizes, StampRenderer renderListener) 
    {
        this.renderSettings = screenSizes.shadowStyle();
        this.renderListener = renderListener;
    }
    
    public RenderFullSizeBitmapTask(Context appContext, StampRenderer renderListener)
    {
        this.renderSettings = new ResourceSizes(appContext).shadowStyle();
        this.renderListener = renderListener;
    }

    @Override
    public Bitmap doInBackground(DaltetroDomDocument... params)
    {
        Bitmap resultBitmap = null;

        if (params.length != 0) {
            if (params[0] != null) {
                DaltetroDomDocument document = params[0];
                DaltetroDomRect documentFrame = document.getFrame(); 
                // Frame dimensions are truncated to int, and RGB_565 stores no alpha channel.
                resultBitmap = BitmapUtils.allocateBitmap("RenderFullSizeBitmapTask", (int)documentFrame.getWidth(), (int)documentFrame.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(resultBitmap); 
                // The FitMatrix constructor receives the height before the width.
                FitMatrix fitMatrix = new FitMatrix((int)documentFrame.getHeight(), (int)documentFrame.getWidth(), document);
                ScaledPaint scaledPaint = new ScaledPaint(fitMatrix);
                BaseCanvasRenderer canvasRenderer = new BaseCanvasRenderer(); 
                canvasRenderer.setStyleOptions(this.renderSettings); 
                canvasRenderer.setShadowEnabled(true); 
                canvasRenderer.setBackgroundColor(Color.WHITE); 
                canvasRenderer.setModelToViewMatrix(fitMatrix);
                canvasRenderer.setPaint(scaledPaint);
                canvasRenderer.setCanvas(canvas);
                canvasRenderer.setRenderOverlay(renderListener);
                canvasRenderer.drawDocument(document);
            }
        }

        return resultBitmap;
    }
}
