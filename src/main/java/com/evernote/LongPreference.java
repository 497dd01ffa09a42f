/*
 * Text preference that stores its value as a long rather than a string, by redirecting the
 * framework's string reads and writes to getPersistedLong and persistLong.
 */
package com.evernote;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import logging2.TagLogger;

/**
 * A {@link LongPreference} is an {@link EditTextPreference}
 * which can only save numeric values.
 */

public class LongPreference extends EditTextPreference {

  protected static final TagLogger LOG = TagLogger.forTag(LongPreference.class.getSimpleName());

  public LongPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    // A null or unparsable default falls back to 0. For example, a default of "x1" logs an error,
    // and an unset key then shows "0".
    long defaultValue = 0;
    if (defaultReturnValue != null) {
      try {
        defaultValue = Long.parseLong(defaultReturnValue);
      } catch (NumberFormatException e) {
        LOG.error("Error parsing pref: " + getKey(), e);
      }
    }
    return Long.toString(getPersistedLong(defaultValue));
  }

  @Override
  protected boolean persistString(String value) {
    // Text that is not a valid long, such as "5s", makes parseLong throw NumberFormatException;
    // "3000000000" fits here, though it exceeds the int range.
    return super.persistLong(Long.parseLong(value));
  }
}
