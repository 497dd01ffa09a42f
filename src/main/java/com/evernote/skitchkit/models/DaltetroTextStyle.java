/*
 * Text style of a node, serialized as a camel-case name and mapped to a shared sans-serif
 * typeface.
 */
package com.evernote.skitchkit.models;

import android.graphics.Typeface;

public enum DaltetroTextStyle {
  LABEL_TEXT,
  PARAGRAPH_TEXT,
  BUBBLE_TEXT;

  // Strings used for serialization
  private static final String BUBBLE_TEXT_STRING = "bubbleText";
  private static final String LABEL_TEXT_STRING = "labelText";
  private static final String PARAGRAPH_TEXT_STRING = "paragraphText";

  /**
   * Both typefaces are created once when the enum loads and shared by every call to toTypeFace.
   */
  private static final Typeface BubbleTextTypeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
  private static final Typeface PlainTextTypeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

  /**
   * Any string other than the label and paragraph names, unknown ones included, reads as
   * BUBBLE_TEXT. textStyle must be non-null.
   */
  public static DaltetroTextStyle getStyleFromString(String textStyle) {
    if (textStyle.equals(LABEL_TEXT_STRING)) {
      return LABEL_TEXT;
    } else if (textStyle.equals(PARAGRAPH_TEXT_STRING)) {
      return PARAGRAPH_TEXT;
    } else {
      return BUBBLE_TEXT;
    }
  }
  
  @Override
  public String toString() {
    switch (this) {
      case BUBBLE_TEXT:
        return BUBBLE_TEXT_STRING;
        
      case LABEL_TEXT:
        return LABEL_TEXT_STRING;
        
      case PARAGRAPH_TEXT:
        return PARAGRAPH_TEXT_STRING;
        
      default:
        return null;
    }
  }

  public Typeface toTypeFace() {
    // Only bubble text is bold; label and paragraph text share the plain face.
    return this == BUBBLE_TEXT ? BubbleTextTypeFace : PlainTextTypeFace;
  }
}
