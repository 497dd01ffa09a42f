/*
 * Three ways to get a tool from canvas state: an editor for an existing node, a tool that inserts
 * a node, and a drawing tool. DefaultToolFactory may return null from each of them.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.canvas.CanvasModel;

public interface ToolFactory {
    DaltetroEditModeNode createEditModeNode(DaltetroDomNode node, DaltetroActiveDrawingView view);
    ActiveNode createInsertTool(CanvasModel sketchState);
    ActiveNode createDrawTool(CanvasModel sketchState);
}
