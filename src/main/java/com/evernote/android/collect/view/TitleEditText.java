/*
 * Title field that reports each distinct text value to a single listener and drops focus and the
 * soft keyboard when Back is pressed while it has input. The TextWatcher added in init compares
 * against the last reported text, so changes that leave the text the same are not forwarded.
 * Hiding runs as a task posted to a main-looper handler, so repeated requests collapse into one
 * run after the current event.
 */
package com.evernote.android.collect.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatEditText;

public class TitleEditText extends AppCompatEditText {
    private String lastText;
    private TextChangeListener textChangeListener;

    private Handler handler;
    /**
     * Runs on the main thread; the keyboard is hidden only when a context and input manager exist,
     * using this view's window token.
     */
    private final Runnable clearFocusTask = new Runnable() {
        @Override
        public void run() {
            clearFocus();
            Context context = getContext();
            if (null == context) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    };

    public TitleEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TitleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses overriding init must call this, or handler stays null and
     * hideKeyboardAndClearFocus throws a NullPointerException.
     */
    @CallSuper
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        handler = new Handler(Looper.getMainLooper());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // lastText starts as null, so the first change is always reported, whatever the
                // text.
                if (text.equals(lastText)) {
                    return;
                }
                lastText = text;
                if (null != textChangeListener) {
                    textChangeListener.onTextChange(text);
                }
            }
        });
    }

    public void hideKeyboardAndClearFocus() {
        // Removing first keeps at most one task pending, so two Back presses before it runs hide
        // the keyboard only once.
        handler.removeCallbacks(clearFocusTask);
        handler.post(clearFocusTask);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // This is to hide keyboard when users are modifying title.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideKeyboardAndClearFocus();
        }
        // The event still goes to super and its result is returned, so this override does not
        // consume Back itself.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops reporting.
     */
    public void setTextChangeListener(final TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public interface TextChangeListener {
        void onTextChange(String text);
    }
}
