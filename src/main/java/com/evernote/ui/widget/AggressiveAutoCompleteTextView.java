package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-complete field that offers its suggestions at once: filtering starts with no text
 * typed, and the list drops down as soon as the field takes focus. Like EvernoteEditText, it
 * reports autofill to a listener and can set its text without firing the watchers added to it.
 */
public class AggressiveAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    protected AutofillHost autofillListener = null;

    private List<TextWatcher> textWatchers;

    public AggressiveAutoCompleteTextView(Context context) {
        super(context);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only with an adapter and while attached, as showing a popup needs a window.
        if (focused && getAdapter() != null && getWindowToken() != null) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        if (textWatchers == null) {
            textWatchers = new ArrayList<>();
        }
        textWatchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (textWatchers != null) {
            textWatchers.remove(watcher);
        }
    }

    /**
     * Only watchers added through this class's addTextChangedListener are detached for the
     * duration of setText.
     */
    public void setTextWithoutTriggeringTextChangedListeners(String text) {
        if (textWatchers == null) {
            setText(text);
            return;
        }
        for (TextWatcher textWatcher : textWatchers) {
            super.removeTextChangedListener(textWatcher);
        }
        setText(text);
        for (TextWatcher textWatcher : textWatchers) {
            super.addTextChangedListener(textWatcher);
        }
    }

    public void setOnAutofillListener(AutofillHost callback) {
        autofillListener = callback;
    }

    @Override
    public void autofill(@NonNull SparseArray<AutofillValue> values) {
        super.autofill(values);
        if (autofillListener != null) {
            autofillListener.onAutofill(values);
        }
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null) {
            // A single value is passed to the listener under key 0.
            SparseArray<AutofillValue> sparseArray = new SparseArray<>(1);
            sparseArray.append(0, value);
            autofillListener.onAutofill(sparseArray);
        }
    }
}
