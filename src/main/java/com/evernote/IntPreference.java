/*
 * Text preference that stores its value as an int rather than a string, by redirecting the
 * framework's string reads and writes to getPersistedInt and persistInt.
 */
package com.evernote;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import logging2.TagLogger;

/**
 * An {@link IntPreference} is a {@link EditTextPreference}
 * which can only save numerical values.
 */

public class IntPreference extends EditTextPreference {

  protected static final TagLogger LOG = TagLogger.forTag(IntPreference.class.getSimpleName());

  public IntPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    // A null or unparsable default falls back to 0. For example, a default of "abc" logs an error,
    // and an unset key then shows "0".
    int defaultValue = 0;
    if (defaultReturnValue != null) {
      try {
        defaultValue = Integer.parseInt(defaultReturnValue);
      } catch (NumberFormatException e) {
        LOG.error("Error parsing pref: " + getKey(), e);
      }
    }
    return Integer.toString(getPersistedInt(defaultValue));
  }

  @Override
  protected boolean persistString(String value) {
    // Text that is not a valid int, such as "12a" or a number beyond the int range, makes parseInt
    // throw NumberFormatException.
    return super.persistInt(Integer.parseInt(value));
  }
}
