/*
 * Lets a text-editing preference keep its value as an int in SharedPreferences. getPersistedString
 * turns the stored int into text for the edit box. persistString parses entered text back to an
 * int before storing it. The other overrides only log and then delegate to EditTextPreference.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

import logging2.TagLogger;

public class IntegerPreference extends EditTextPreference {
    public IntegerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public EditText getEditText() {
        TagLogger.verbose("+++ getEditText() super.getEditText()=" + super.getEditText());
        return super.getEditText();
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        TagLogger.verbose("+++ getPersistedString() getKey()=" + getKey() + " defaultReturnValue=" + defaultReturnValue);
        if (!hasKey()) {
            return defaultReturnValue;
        } else {
            int defaultValue = 0;
            if (defaultReturnValue != null) {
                Integer intVal = strToInt(defaultReturnValue);
                if (intVal != null) {
                    defaultValue = intVal.intValue();
                }
            }
            int intValue = getPersistedInt(defaultValue);
            return intToStr(intValue);
        }
    }

    @Override
    public String getText() {
        TagLogger.verbose("+++ getText() getKey()=" + getKey());

        return super.getText();
    }

    String intToStr(int val) {
        return "" + val;
    }



    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        TagLogger.verbose("+++ onSetInitialValue() restoreValue=" + restoreValue + " defaultValue=" + defaultValue + " getText()=" + getText());
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    @Override
    protected boolean persistString(String value) {
        TagLogger.verbose("+++ persistString value=" + value);
        if (value != null) {
            Integer intval = strToInt(value);
            if (intval != null) {
                return persistInt(intval.intValue());
            }
        }
        return false;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        TagLogger.verbose("+++ setDefaultValue() defaultValue=" + defaultValue);
        super.setDefaultValue(defaultValue);
    }


    @Override
    public void setText(String text) {
        TagLogger.verbose("+++ setText() getKey()=" + getKey() + " text=" + text + " getText()=" + getText());
        super.setText(text);
    }

    /**
     * Returns null on a parse failure so callers pick their own fallback. parseInt does not trim,
     * so " 15" also gives null.
     */
    Integer strToInt(String intval) {
        try {
            Integer pageScroll = Integer.parseInt(intval);
            return pageScroll;
        } catch (NumberFormatException nfex) {
            return null;
        }
    }

    public IntegerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntegerPreference(Context context) {
        super(context);
    }

}
