/*
 * Sets a new color on one or more nodes and restores their recorded colors on undo. The
 * constructor snapshots each node's current color into a list that lines up by index with the node
 * array. Apply writes the preset to arrow and text fills or to vector strokes. Unapply writes the
 * snapshot back, using the same type tests in the same order.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Color;

import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import daltetro.style.ColorPreset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Undo redo operation to handle changing the color of a set of nodes.
 */
public class NodeColorOperation implements UndoableOperation {

    // The set of nodes we are working with
    private DaltetroDomNode[] mNodes;
    /**
     * Old colors in node order, one for each arrow, vector or text node. Nodes of any other type
     * add nothing, which breaks the index alignment with mNodes.
     */
    private List<DaltetroDomColor> oldColors;
    // The new color for the node
    private ColorPreset mCurColor;

    /**
     * Copies the collection into an array and delegates to the array constructor.
     */
    public NodeColorOperation(Collection<DaltetroDomNodeImpl> nodes, ColorPreset color){
        this(nodes.toArray(new DaltetroDomNodeImpl[0]), color);
    }

    @Override
    public void apply() {
        for (DaltetroDomNode node: mNodes) {
            // The arrow branch stays first: the constructor casts arrows to DaltetroDomVector, so a
            // vector test ahead of it would change an arrow's stroke instead of its fill. Nodes of
            // other types are left alone.
            if (node instanceof DaltetroDomArrowImpl) {
                ((DaltetroDomArrowImpl) node).setFillColor(new DaltetroDomColor(mCurColor));
            } else if (node instanceof DaltetroDomVectorImpl) {
                // Alpha is on a 0 to 255 scale. A stroke with alpha 128 is under 229 and takes the
                // highlighter color, while alpha 255 takes the plain preset.
                DaltetroDomVector child = (DaltetroDomVector) node;
                // translucent strokes take the highlighter variant of the color
                if (Color.alpha(child.getStrokeColor().argb()) < 229) {
                    child.setStrokeColor(new DaltetroDomColor(mCurColor.getHighlighterColor()));
                } else {
                    child.setStrokeColor(new DaltetroDomColor(mCurColor));
                }
            } else if (node instanceof DaltetroDomTextImpl) {
                ((DaltetroDomText) node).setFillColor(new DaltetroDomColor(mCurColor));
            }
        }
    }

    @Override
    public void unapply() {
        // A node list with an unrecognized type records fewer colors than nodes. For example,
        // three nodes with one unrecognized give two colors, so nothing is restored instead of
        // putting colors on the wrong nodes.
        if(mNodes.length != oldColors.size()){
            return;
        }
        for (int i = 0; i < mNodes.length; i++) {
            DaltetroDomNode node = mNodes[i];
            if (node instanceof DaltetroDomArrowImpl) {
                ((DaltetroDomArrowImpl) node).setFillColor(oldColors.get(i));
            } else if (node instanceof DaltetroDomVectorImpl) {
                ((DaltetroDomVector) node).setStrokeColor(oldColors.get(i));
            } else if (node instanceof DaltetroDomTextImpl) {
                ((DaltetroDomText) node).setFillColor(oldColors.get(i));
            }
        }
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    public NodeColorOperation(DaltetroDomNode node, ColorPreset color){
        this(new DaltetroDomNode[]{node}, color);
    }

    /**
     * Old colors are captured here, before any apply, so every undo returns to the colors present
     * at construction, even after several redo cycles.
     */
    public NodeColorOperation(DaltetroDomNode[] nodes, ColorPreset color){
        mNodes = nodes;
        oldColors = new ArrayList<>();
        for(DaltetroDomNode node : mNodes){
            if (node instanceof DaltetroDomArrowImpl) {
                oldColors.add(((DaltetroDomVector)node).getFillColor());
            } else if (node instanceof DaltetroDomVectorImpl) {
                oldColors.add(((DaltetroDomVector)node).getStrokeColor());
            }  else if (node instanceof DaltetroDomTextImpl) {
                oldColors.add(((DaltetroDomText) node).getFillColor());
            }
        }

        mCurColor = color;
    }
}
