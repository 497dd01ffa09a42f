/*
 * Popup with two toggle buttons for a selected stamp: one adds or removes its tail, the other its
 * text label. Each action builds an UndoableOperation, applies it at once, and pushes it onto the
 * canvas model's undo stack when a model is set. After every click the button icons are refreshed
 * from the stamp's new state.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.operations.UndoableOperation;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.operations.AddTailOperation;
import com.evernote.skitchkit.operations.StampTextOperation;

@SuppressLint("ViewConstructor")
public class ContextualStampPopup extends AbstractContextualNodePopup implements View.OnClickListener {

    private final DaltetroDomStamp stamp;
    private final String text;
    private final ToolVisitor operationProducer;
    private ImageView tailButton;
    private ImageView labelButton;

    /**
     * Buttons are bound during the superclass constructor, so they exist before updateButtons runs
     * here, once the stamp is assigned.
     */
    public ContextualStampPopup(Context context, DaltetroDomStamp stamp, String text, ToolVisitor operationProducer) {
        super(context, R.layout.skchk_contextual_stamp_window);
        this.stamp = stamp;
        this.text = text;
        this.operationProducer = operationProducer;
        updateButtons();
    }

    /**
     * Each icon shows the action a click will take, chosen from the stamp's current tail and text
     * state.
     */
    private void updateButtons() {
        if (stamp.hasTail()) {
            tailButton.setImageResource(R.drawable.skchk_remove_tail);
        } else {
            tailButton.setImageResource(R.drawable.skchk_add_tail);
        }

        if (stamp.hasText()) {
            labelButton.setImageResource(R.drawable.skchk_remove_label);
        } else {
            labelButton.setImageResource(R.drawable.skchk_add_label);
        }
    }

    @Override
    public void applyCaretStyle() {
        findViewById(R.id.container).setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
    }

    @Override
    protected void bindViews() {
        tailButton = (ImageView) findViewById(R.id.add_tail);
        tailButton.setOnClickListener(this);
        labelButton = (ImageView) findViewById(R.id.add_text);
        labelButton.setOnClickListener(this);
    }

    public void addTail() {
        AddTailOperation operation = new AddTailOperation(stamp);
        operation.apply();
        if (getViewState() != null) {
            getViewState().addOperationToUndoStack(operation);
        }
    }

    /**
     * Relabels with the text given at construction and keeps the current tail angle; does nothing
     * without an operation producer.
     */
    public void addLabel() {
        if (operationProducer == null) {
            return;
        }
        UndoableOperation operation = operationProducer.createStampOperation(stamp, text, stamp.getTailAngleInDegrees());
        operation.apply();

        if (getViewState() != null) {
            getViewState().addOperationToUndoStack(operation);
        }
    }

    /**
     * Passes a null tail angle and keeps the stamp's current text; does nothing without an
     * operation producer.
     */
    public void removeTail() {
        if (operationProducer == null) {
            return;
        }
        UndoableOperation operation = operationProducer.createStampOperation(stamp, stamp.getText(), null);
        operation.apply();
        if (getViewState() != null) {
            getViewState().addOperationToUndoStack(operation);
        }
    }

    public void removeLabel() {
        StampTextOperation operation = new StampTextOperation(stamp, null);
        operation.apply();

        if (getViewState() != null) {
            getViewState().addOperationToUndoStack(operation);
        }
    }

    /**
     * The branch is picked from the state before the click, so each button toggles.
     */
    @Override
    public void onClick(View v) {
        if (v == labelButton) {
            if (stamp.hasText()) {
                removeLabel();
            } else {
                addLabel();
            }
        } else if (v == tailButton) {
            if (stamp.hasTail()) {
                removeTail();
            } else {
                addTail();
            }
        }

        updateButtons();
    }
}
