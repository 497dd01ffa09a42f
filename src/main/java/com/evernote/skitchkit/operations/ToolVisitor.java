/*
 * Visitor contract for the active tool and node views. One group of visit methods covers the
 * drawing and edit tools, and a set of execute overloads covers the active node types. Three
 * methods return UndoableOperation objects for a document node, a stamp or an active node.
 * Implementations supply the handling for each tool or node type.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.ActiveCustomStamp;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveWrappedEllipse;
import com.evernote.skitchkit.views.active.ActiveGroup;
import com.evernote.skitchkit.views.active.ActiveLine;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import com.evernote.skitchkit.views.active.ActivePolygon;
import com.evernote.skitchkit.views.active.ActiveRoundedRect;
import com.evernote.skitchkit.views.active.ActiveSign;
import com.evernote.skitchkit.views.active.ActiveStamp;
import com.evernote.skitchkit.views.active.ActiveWrappedText;
import com.evernote.skitchkit.views.active.ActiveTextNode;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveWrappedArrow;
import com.evernote.skitchkit.views.active.BoundingBoxTool;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.PixelatorTool;
import com.evernote.skitchkit.views.active.StampTextEditor;
import com.evernote.skitchkit.views.active.StraightLine;
import com.evernote.skitchkit.views.active.wetpen.WetPenStroke;

public interface ToolVisitor
{
    /**
     * Called with the straight-line tool's node.
     */
    public void visitLine(StraightLine node);

    public void visitRectangle(BoundingBoxTool node);

    public void visitFreehand(ActiveEllipse node);

    public void visitArrow(ActiveWrappedArrow node);

    public void visitWetPen(WetPenStroke pathView);

    /**
     * Handles a node that needs no operation.
     */
    public void visitNoop(ActiveNode node);
    public void visitLineEdit(ActiveLine node);

    public void visitGroup(ActivePolygon node);
    public void visitGroupSelection(ActiveGroup node);

    /**
     * Builds an operation for an existing document node.
     */
    public UndoableOperation createNodeOperation(DaltetroDomNode node);
    
    /**
     * Builds an operation for the given stamp, together with its identifier and pack number.
     */
    public UndoableOperation createStampOperation(DaltetroDomStamp item, String daltetroId, Integer packId);
    
    /**
     * Returns an operation for the given active node.
     */
    public UndoableOperation produceOperation(ActiveNode node);

    /**
     * Which execute overload runs is fixed at compile time by the argument's static type. For
     * example, a node held as ActiveNodeBase reaches execute(ActiveNodeBase) even if its runtime
     * class has its own overload.
     */
    public void execute(ActiveTextNode node);
    public void execute(StampTextEditor node);
    public void execute(CropTool node);
    public void execute(ActiveSign node);
    public void execute(ActiveArrow node);
    public void execute(ActiveWrappedText node);
    public void execute(ActiveVector node);
    public void execute(ActiveCustomStamp node);  
    public void execute(ActiveStamp node);
    public void execute(ActiveNodeBase node);    
    public void execute(TranslateExistingSignView node);
    public void execute(PixelatorTool node);

    public void visitRectangleDraw(ActiveRoundedRect node);

	/**
	 * Declared without a modifier, but interface methods are implicitly public, so this is public
	 * like the rest.
	 */
	void visitEllipseEdit(ActiveWrappedEllipse node);
}
