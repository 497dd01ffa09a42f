/*
 * Turns the tool currently selected in a CanvasModel into the active node that handles touches.
 * createDrawTool covers the drawing tools. createInsertTool handles only PEN, STAMP and TEXT. For
 * TEXT, and for a stamp with no pack loader, it builds an empty text node and passes it to
 * createEditModeNode to get its editor. createEditModeNode picks the editor by the node's class.
 * It returns null when no case matches.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.signs.SignRenderer;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.VectorSignPackLoader;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenManager;

import app.canvas.CanvasModel;
import app.stamp.StampPackLoader;
import app.stamp.StampRenderer;
import daltetro.style.ToolType;

import java.util.concurrent.locks.ReentrantLock;

public class DefaultToolFactory implements ToolFactory {

	/**
	 * createInsertTool reads font size, colour and text style from this view's sketch state, not
	 * from the sketchState argument it is given.
	 */
	private DaltetroActiveDrawingView view;

    private ReentrantLock drawLock = new ReentrantLock();

	public DefaultToolFactory(DaltetroActiveDrawingView view) {
		this.view = view;
	}

    @Override
    public DaltetroEditModeNode createEditModeNode(DaltetroDomNode node, DaltetroActiveDrawingView view) {
			// Stamps are checked first, and their editor is given the label the view's renderer
			// reports for that stamp. Any node that is neither a stamp nor a text gets null.
			if(node instanceof DaltetroDomStamp){
				DaltetroDomStamp stamp = (DaltetroDomStamp) node;
                String text = view.getRenderer().getRenderer().getStampLabel(stamp);
                return new StampTextEditor(stamp, view, text);
			}			
			else if(node instanceof DaltetroDomText){
					DaltetroDomText text = (DaltetroDomText) node;				
					return new ActiveTextNode(text, view);
			}
			
			return null;		
	}	
	
	@Override
	public ActiveNode createInsertTool(CanvasModel sketchState) {
		ToolType toolType = sketchState.getCurrentlySelectedTool();
		switch (toolType) {
			case PEN:
				// With wet ink, the stroke comes from the WetPenManager singleton's
				// getOrCreateStroke and is not built here; otherwise each call makes a new
				// PenDrawingTool.
				if (sketchState.hasWetInk()) {
					return WetPenManager.getInstance().getOrCreateStroke(sketchState);
				}
				return new PenDrawingTool(sketchState);

			// Return an ActiveCustomStamp for dragging; without a stamp pack loader a text node is inserted instead
			case STAMP :
                DaltetroDomStamp currentStamp = sketchState.getCurrentStamp();
                StampPackLoader stampPackLoader = sketchState.getStampPackLoader();
                if (stampPackLoader != null) {
                    StampRenderer renderer = stampPackLoader.getRenderer();
                    DaltetroDomRect originalSize = sketchState.getMatrixAdjustedStampSize(renderer);
                    return new ActiveCustomStamp(currentStamp, renderer, sketchState.getModelToViewTransform(), originalSize);
                }
				// Breaking out of the switch drops into the text-node code below, just as TEXT
				// does.
				break;
            case TEXT:
                break;
            default:
                // Every tool other than PEN, STAMP and TEXT gets no insert tool.
                return null;
		}
        // An empty text node styled from the view's sketch state: font size, fill colour and text
        // style.
        DaltetroDomTextImpl text = new DaltetroDomTextImpl();
        text.setText("");
        DaltetroDomFont font = new DaltetroDomFont();
        font.setSize(view.getSketchState().getFontSize());
        text.setFont(font);
        text.setFillColor(new DaltetroDomColor(view.getSketchState().getCurrentlySelectedColor()));
        text.setTextStyle(view.getSketchState().getCurrentTextStyle());
        // The cast depends on createEditModeNode taking its text branch for this node; a
        // StampTextEditor result would throw ClassCastException.
        return (ActiveTextNode) createEditModeNode(text, view);
	}

    
	@Override
	public ActiveNode createDrawTool(CanvasModel sketchState) {
		// Cases that break leave their tool in n. CROP, PAN, and STAMP or SIGN with a loader
		// return at once.
		ActiveNode n = null;
		ToolType toolType = sketchState.getCurrentlySelectedTool();
		switch (toolType) {
			case CROP:
				// The crop tool is the only one here that also receives resources, which it gets
				// through the model's resource factory.
				return new CropTool(sketchState, sketchState.getResourceFactory().getResources());
			case PEN:
        			if (sketchState.hasWetInk()) {
					n = WetPenManager.getInstance().getOrCreateStroke(sketchState);
        			} else {
					n = new PenDrawingTool(sketchState);
        			}
				break;
			case MARKER:
				n = new HighlighterLine(sketchState);
				break;
			case LINE:
				n = new StraightLine(sketchState);
				break;
			case PAN:
				return new PanTool(sketchState);
			case STAMP :
                DaltetroDomStamp currentStamp = sketchState.getCurrentStamp();
                StampPackLoader stampPackLoader = sketchState.getStampPackLoader();
                if (stampPackLoader != null) {
                    StampRenderer renderer = stampPackLoader.getRenderer();
                    DaltetroDomRect originalSize = sketchState.getMatrixAdjustedStampSize(renderer);
                    return new ActiveCustomStamp(currentStamp, renderer, sketchState.getModelToViewTransform(), originalSize);
                }
				break;
			case CIRCLE :
				n = new ActiveEllipse(sketchState);
				break;
			case ROUND_RECT :
				n = new ActiveRoundedRect(sketchState);
				break;
			case RECTANGLE:
				n = new BoundingBoxTool(sketchState);
				break;
			case ARROW :
				n = new ActiveArrow(sketchState);
				break;
            case SIGN :
                // Each call creates a new sign renderer from the loader. Without a loader the case
                // breaks with n still null.
                VectorSignPackLoader signPackLoader = sketchState.getSignPackLoader();
                if (signPackLoader != null) {
                    DaltetroDomSign sign = sketchState.getCurrentSign();
                    SignRenderer signRenderer = signPackLoader.createSignRenderer();
                    return new ActiveSign(signRenderer, sign);
                }
                break;
			case PIXELATOR:
		        // Takes nothing from the model, so unlike the shape tools it gets no colour or
		        // line width.
		        n = new PixelatorTool();
		        break;
		}
		// Null for TEXT, for any tool not listed, and for STAMP or SIGN when their loader is
		// missing.
		return n;
	}
}
