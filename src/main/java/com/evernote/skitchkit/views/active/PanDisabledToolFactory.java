/*
 * Offers the same tools as DefaultToolFactory, except that createDrawTool returns null when PAN is
 * selected; insert and edit tools are unchanged.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.canvas.CanvasModel;
import daltetro.style.ToolType;

public class PanDisabledToolFactory extends DefaultToolFactory {
    public PanDisabledToolFactory(DaltetroActiveDrawingView view) {
        super(view);
    }

    @Override
    public ActiveNode createDrawTool(CanvasModel sketchState) {
        ToolType toolType = sketchState.getCurrentlySelectedTool();
        if (toolType == ToolType.PAN) {
              return null;
        } else {
            return super.createDrawTool(sketchState);
        }
    }
}
