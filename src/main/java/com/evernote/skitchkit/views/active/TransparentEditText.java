/*
 * Provides an EditText whose text and background are fully transparent and whose padding and line
 * spacing are zeroed. It can take keyboard input and selections while only its translucent
 * selection highlight shows. Every selection change goes to an optional listener, along with the
 * selected substring. showKeyboard and hideKeyboard drive the input method service directly.
 * Measurement ignores the parent's constraints.
 */
package com.evernote.skitchkit.views.active;

import android.view.inputmethod.EditorInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.views.active.EditTextController.TextSelectionListener;
import daltetro.style.ColorPreset;

/**
 * This class is for an edit text which has no ui.
 */
@SuppressLint("AppCompatCustomView")
public class TransparentEditText extends EditText {

    /**
     * Optional; when it is null, selection changes are not reported.
     */
    private TextSelectionListener selectionListener;

    private DaltetroDomColor strokeColor;
    private ColorPreset fillColor;

    public TransparentEditText(Context context) {
        super(context);
        initStyle();
    }

    public TransparentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public TransparentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    /**
     * Hides the soft keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Uses this view's window token, so it acts on the window the view is attached to.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    void initStyle() {

        // Stops the input method from opening its full-screen extract editor, which would show the
        // text in its own visible field.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Keeps the text on one line that scrolls sideways instead of wrapping.
        setHorizontallyScrolling(true);

        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.argb(0, 0, 0, 0));

        // A translucent highlight (alpha 0x66) keeps the selection visible even though the text
        // itself is transparent.
        int colorHighlight = Color.argb(0x66, 0x32, 0x51, 0xe5);
        setHighlightColor(colorHighlight);

        // Zero padding, no font padding and a plain 1x line spacing with no extra space mean the
        // text position inside the view is set only by the font metrics.
        setPadding(0, 0, 0, 0);

        this.setIncludeFontPadding(false);
        this.setLineSpacing(0f, 1f);
    }

    /**
     * Shows the soft keyboard.
     */
    public void showKeyboard() {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(this, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 for both specs means unspecified mode with size 0, so the view measures to its
        // own content whatever the parent allows.
        super.onMeasure(0, 0);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Using min and max handles a backward selection. For example, selStart 7 with selEnd 3
        // yields substring(3, 7).
        if (this.selectionListener != null) {
            this.selectionListener.onTextSelected(selStart, selEnd,
                    getText().toString().substring(Math.min(selStart, selEnd),
                            Math.max(selStart, selEnd)));
        }
    }

    public void setFillColor(ColorPreset color) {
        this.fillColor = color;
    }

    public void setSelectionListener(
            TextSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setStrokeColor(DaltetroDomColor color) {
        this.strokeColor = color;
    }
}
