/*
 * Inflates an undo, redo and delete button bar that watches a CanvasModel and turns button clicks
 * into canvas edits. setViewState registers this control as an Observer of the model, and each
 * model notification reruns the visibility rules in updateButtonVisibility. setDrawingView
 * supplies the view that deselects nodes, clears a drying wet-pen stroke and builds delete
 * operations. Clicks do nothing until a model is set. Labels show as text in English and as icons
 * in other languages.
 */
package com.evernote.ui.markup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.skitchkit.operations.UndoableOperation;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenManager;
import com.evernote.skitchkit.views.active.wetpen.WetPenStroke;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import app.canvas.CanvasModel;

import app.daltetro.AnalyticsEvent;
import app.daltetro.AnalyticsTracker;
import com.evernote.R;

public class UndoRedoDeleteControl extends FrameLayout implements View.OnClickListener, Observer {
    /**
     * Set once in initViews from the inflated layout; updateButtonVisibility skips all work while
     * any of them is still null.
     */
    private View undoButton, redoButton, deleteButton;

    private CanvasModel canvasModel;
    private DaltetroActiveDrawingView drawingView;

    /**
     * When true, undo and redo stay hidden whatever the stacks hold; it takes effect only on the
     * next updateButtonVisibility run.
     */
    private boolean hideUndoRedo = false;

    public UndoRedoDeleteControl(Context context) {
        super(context);
        initViews();
    }

    public UndoRedoDeleteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UndoRedoDeleteControl(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initViews();
    }

    /**
     * Dereferences canvasModel directly, so every caller checks hasMarkupTracker first.
     */
    private AnalyticsTracker getMarkupTracker() throws NullPointerException {
        return canvasModel.getMarkupTracker();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated with attachToRoot false and then added at the end, so the layout becomes this
        // frame's only child.
        View v = inflater.inflate(R.layout.undo_redo_delete_control, this, false);
        undoButton = v.findViewById(R.id.markup_undo_button);
        redoButton = v.findViewById(R.id.markup_redo_button);
        deleteButton = v.findViewById(R.id.markup_delete_button);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        addView(v);

        // Must run after addView, because findViewById searches only views already attached under
        // this frame.
        updateLocaleVisibility();
    }

    private boolean hasMarkupTracker() {
        return canvasModel != null && canvasModel.getMarkupTracker() != null;
    }

    private void updateButtonVisibility() {
        if (deleteButton == null || redoButton == null || undoButton == null) {
            return;
        }

        // With no model, or during full-screen text editing, all three buttons hide; otherwise
        // undo shows only when the undo stack has entries.
        if (canvasModel == null || canvasModel.getUndoStack().isEmpty() || canvasModel.isEditingTextFullScreen()) {
            undoButton.setVisibility(View.GONE);
        } else {
            undoButton.setVisibility(View.VISIBLE);
        }

        if (canvasModel == null || canvasModel.getRedoStack().isEmpty() || canvasModel.isEditingTextFullScreen()) {
            redoButton.setVisibility(View.GONE);
        } else {
            redoButton.setVisibility(View.VISIBLE);
        }

        // Delete shows only while a node is selected.
        if (canvasModel == null || canvasModel.getActiveNode() == null || canvasModel.isEditingTextFullScreen()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // A selected DaltetroDomSign keeps delete hidden even though an active node exists.
        if (canvasModel != null && canvasModel.getActiveNode() instanceof DaltetroDomSign) {
            deleteButton.setVisibility(View.GONE);
        }

        // Applied last so it overrides the stack-based choices above.
        if (hideUndoRedo) {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one set of button icons for English and the other set for all other languages.
     */
    private void updateLocaleVisibility() {
        // Compares only language codes, so en_US and en_GB both count as English; other languages
        // hide the text labels, and English hides the icons.
        if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            findViewById(R.id.markup_undo_text).setVisibility(View.GONE);
            findViewById(R.id.markup_redo_text).setVisibility(View.GONE);
            findViewById(R.id.markup_delete_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.markup_undo_icon).setVisibility(View.GONE);
            findViewById(R.id.markup_redo_icon).setVisibility(View.GONE);
            findViewById(R.id.markup_delete_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Does not refresh the buttons itself; call setViewState or wait for a model notification.
     */
    public void setHideUndoRedo(boolean bool) {
        this.hideUndoRedo = bool;
    }


    @Override
    public void onClick(View v) {
        if (canvasModel == null) return;

        if (v == undoButton) {
            if (hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new AnalyticsEvent(
                        "canvas",
                        "canvas_button",
                        "undo_button"));
            }
            // A stroke that is still drying has not become an undoable operation yet, so undo
            // removes it and clears the drawing without touching the undo stack.
            WetPenStroke stroke = WetPenManager.getInstance().getStroke();
            if (stroke != null && stroke.isDrying()) {
                // Stroke is still drying: remove it instead of undoing an operation.
                stroke.removeFromView();
                if (drawingView != null) {
                    drawingView.clearCurrentDrawing();
                }
            } else {
                // Any selected node is deselected before the model undoes its last operation.
                if (drawingView != null) {
                    drawingView.deselectNode();
                }
                if (canvasModel != null) {
                    canvasModel.undoLastOperation();
                }
            }
        } else if (v == redoButton) {
            if (hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new AnalyticsEvent(
                        "canvas",
                        "canvas_button",
                        "redo_button"));
            }
            if (drawingView != null) {
                drawingView.deselectNode();
            }
            if (canvasModel != null) {
                canvasModel.redoLastOperation();
            }
        } else if (v == deleteButton) {
            if (hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new AnalyticsEvent(
                        "canvas",
                        "canvas_button",
                        "delete_button"));
            }

            // Delete needs both the model and the drawing view: the producer builds an operation
            // for the active node, the operation is applied, and the node is removed from the
            // model.
            if (canvasModel != null && drawingView != null) {
                UndoableOperation op = drawingView.getOperationProducer()
                        .createNodeOperation(canvasModel.getActiveNode());
                op.apply();

                canvasModel.removeActiveNode();

                // Only operations that ask for it go on the undo stack, where undo can later
                // reverse the delete.
                if (op.shouldAddToBackstack()) {
                    canvasModel.addOperationToUndoStack(op);
                }

                if (!canvasModel.isToolLocked()) {
                    // restore the tool that was selected before the node was selected
                    canvasModel.setCurrentToolToPreviouslySelectedTool();
                }
            }
        }
    }

    public void setDrawingView(DaltetroActiveDrawingView view) {
        drawingView = view;
    }

    /**
     * Unregisters from the previous model first so updates come from only one model; passing null
     * detaches the control and hides every button.
     */
    public void setViewState(CanvasModel view) {
        if (canvasModel != null) {
            canvasModel.deleteObserver(this);
        }
        canvasModel = view;
        if (canvasModel != null) {
            canvasModel.addObserver(this);
        }
        updateButtonVisibility();
    }

    @Override
    public void update(Observable observable, Object data) {
        updateButtonVisibility();
    }
}
