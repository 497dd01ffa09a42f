package com.obnevio.wallet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The input for a trade password or an SMS code. Each change of its text is passed on to the
 * TextChangeListener.
 */
public class TradeCodeInputView extends AppCompatEditText {

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private TextChangeListener textChangeListener;

    public TradeCodeInputView(Context context) {
        super(context);
        init();
    }

    public TradeCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TradeCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Shows the typed characters, or masks them as a password.
     */
    public void setPwdVisible(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }
}
