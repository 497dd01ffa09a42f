/*
 * Holds one CanvasModel, set by bindView, and each public method does nothing while it is unbound.
 * Analytics events go out only when the model has a markup tracker. applyInteraction is the one
 * path that records an undoable operation.
 */
package app.canvas.menu;

import com.evernote.skitchkit.operations.ColorChangeOperation;
import com.evernote.skitchkit.operations.NodeColorOperation;
import com.evernote.skitchkit.operations.OperationList;

import app.canvas.CanvasModel;
import app.daltetro.AnalyticsEvent;
import app.daltetro.AnalyticsTracker;
import app.daltetro.DaltetroNames;
import daltetro.style.ColorPreset;
import daltetro.style.Size2;

// Applies tool, color and size changes to the active node of the canvas.
// It also reports these changes to the markupTracker (AnalyticsTracker);

public class CanvasToolController implements ToolStateListener {
    private CanvasModel canvas;

    public CanvasToolController(){
        super();
    }

    /**
     * Callers check hasMarkupTracker first; if canvas is null this call throws.
     */
    private AnalyticsTracker requireMarkupTracker() throws NullPointerException{
        return this.canvas.getMarkupTracker();
    }

    private boolean hasMarkupTracker(){
      return this.canvas != null && this.canvas.getMarkupTracker() != null;
    }

    @Override
    public void applyToActiveNode(){
        if(canvas != null && canvas.hasActiveNode()) {
            new OperationList(canvas.getActiveNode(), canvas).apply();
        }
    }

    @Override
    public void reportToolChanged(){
        // Sends one "tool_changed" event, named by DaltetroNames, only when a tracker exists and a
        // tool is selected.
        if(canvas != null && hasMarkupTracker()) {
            //DaltetroNames - tracking names of tools, colors and sizes
            if (canvas.getCurrentlySelectedTool() != null) {
                String currentToolName = new DaltetroNames().toolName(this.canvas);
                requireMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "tool_changed", currentToolName));
            }
        }
    }

    /**
     * Recolors the active node with the model's current color; this change is not added to the
     * undo stack.
     */
    @Override
    public void applyColorToActiveNode(){
        if(canvas != null && canvas.hasActiveNode()){
            NodeColorOperation op = new NodeColorOperation(canvas.getActiveNode(), canvas.getCurrentlySelectedColor());
            op.apply();

        }
    }

    /**
     * Names are worked out before the tracker check. The color and size events need both values to
     * be non-null. Then, with an active node, the change from old to current is applied, pushed
     * onto the undo stack if shouldAddToBackstack says so, and reported as object interactions.
     */
    public void applyInteraction(ColorPreset oldColor, Size2 oldSize) {
        if (canvas != null) {

            //DaltetroNames - tracking names of colors and sizes
            DaltetroNames daltetroNames = new DaltetroNames();
            String currentColorName = daltetroNames.colorName(this.canvas);
            String currentSizeName = daltetroNames.sizeName(this.canvas);

            if (hasMarkupTracker()) {
                if (canvas.getCurrentlySelectedColor() != null && canvas.getCurrentSize() != null) {
                    // Reported whether or not there is an active node.
                    requireMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "color_changed", currentColorName));
                    requireMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "size_changed", currentSizeName));
                }
            }
            if (canvas.hasActiveNode()) {
                ColorChangeOperation op = new ColorChangeOperation(canvas, oldColor, oldSize);
                op.apply(); // apply color change
                if (op.shouldAddToBackstack()) canvas.addOperationToUndoStack(op); //push operation to undoStack

                // With an activeNode, an object interaction is also reported
                //   for color_changed and size_changed separately
                if (hasMarkupTracker() && canvas.getCurrentlySelectedColor() != null) {
                    requireMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "object_interact", "color_changed"));
                }
                if (hasMarkupTracker() && canvas.getCurrentSize() != null) {
                    requireMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "object_interact", "size_changed"));
                }
            }
        }
    }


    /**
     * Until this is called, every method does nothing.
     */
    public void bindView(CanvasModel canvas) {
        this.canvas = canvas;
    }

}
