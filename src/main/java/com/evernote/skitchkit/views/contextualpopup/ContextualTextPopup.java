/*
 * Popup with bubble and plain buttons that switch a selected text node's style. The selected
 * button follows the node's style, and that style is copied to the canvas model as the current
 * text style whenever a model is set.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroTextStyle;

@SuppressLint("ViewConstructor")
public class ContextualTextPopup extends AbstractContextualNodePopup implements View.OnClickListener {

    private View plainButton;
    private View bubbleButton;
    private DaltetroDomText text;

    public ContextualTextPopup(Context context, DaltetroDomText text) {
        super(context, R.layout.skchk_contextual_text_window);
        this.text = text;
        refreshStyle();
    }

    /**
     * Buttons are marked selected even with no view state; only the model update is skipped then.
     */
    private void updateSelection(DaltetroTextStyle style) {
        if (bubbleButton != null && plainButton != null) {
            bubbleButton.setSelected(style == DaltetroTextStyle.BUBBLE_TEXT);
            plainButton.setSelected(style == DaltetroTextStyle.PARAGRAPH_TEXT);

            if (getViewState() == null) { return; }
            getViewState().setCurrentTextStyle(style);
        }
    }

    private void refreshStyle() {
        if (text == null) { return; }

        updateSelection(text.getTextStyle());
    }

    @Override
    public void applyCaretStyle() {
        findViewById(R.id.container).setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
    }

    @Override
    protected void bindViews() {
        bubbleButton = findViewById(R.id.cartoon);
        bubbleButton.setOnClickListener(this);
        plainButton = findViewById(R.id.plain);
        plainButton.setOnClickListener(this);
    }

    /**
     * Writes the style to the node first, then refreshStyle reads it back to update the buttons
     * and the model.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView == bubbleButton) {
            text.setTextStyle(DaltetroTextStyle.BUBBLE_TEXT);
        } else if (clickedView == plainButton) {
            text.setTextStyle(DaltetroTextStyle.PARAGRAPH_TEXT);
        }
        refreshStyle();
    }
}
