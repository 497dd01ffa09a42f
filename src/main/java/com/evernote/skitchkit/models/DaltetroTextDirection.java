/*
 * Text writing direction, detected from the first letter of a text or parsed from a serialized
 * string. NO_DIRECTION marks text with nothing to decide by and is serialized as left-to-right.
 */
package com.evernote.skitchkit.models;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum DaltetroTextDirection {
  LEFT_TO_RIGHT,
  RIGHT_TO_LEFT,
  NO_DIRECTION;

  // Strings used for serialization
  private static final String LEFT_TO_RIGHT_STRING = "leftToRight";
  private static final String RIGHT_TO_LEFT_STRING = "rightToLeft";

  // Used to detect the direction of a given text
  public static final String directionalTextIgnoreRegex = "(\\p{L})";

  public static final DaltetroTextDirection DEFAULT_DIRECTION = LEFT_TO_RIGHT;

  public static final Pattern textDirectionRegex = Pattern.compile(directionalTextIgnoreRegex, Pattern.DOTALL);

  /**
   * Maps a Java directionality code to a direction; neutral and weak codes fall back to
   * DEFAULT_DIRECTION.
   */
  private static DaltetroTextDirection directionalityToDirection(int directionality) {
    switch (directionality) {
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
        return LEFT_TO_RIGHT;

      case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
        return RIGHT_TO_LEFT;

      default:
        return DEFAULT_DIRECTION;
    }
  }

  /**
   * Any value other than "rightToLeft" reads as LEFT_TO_RIGHT. htmlValue must be non-null.
   */
  public static DaltetroTextDirection getDirectionFromString(String htmlValue) {
    if (htmlValue.equals(LEFT_TO_RIGHT_STRING)) {
      return LEFT_TO_RIGHT;
    } else if (htmlValue.equals(RIGHT_TO_LEFT_STRING)) {
      return RIGHT_TO_LEFT;
    } else {
      return LEFT_TO_RIGHT;
    }
  }

  /**
   * "42 abc" skips the digits and the space and finds 'a', whose directionality is left-to-right,
   * so it returns LEFT_TO_RIGHT. A Hebrew first letter gives RIGHT_TO_LEFT. Null, empty or
   * letterless text such as "123!" gives NO_DIRECTION.
   */
  public static DaltetroTextDirection getDirectionFromText(String text) {
    if (text != null && text.length() != 0) {
      Matcher directionMatcher = textDirectionRegex.matcher(text);
      if (directionMatcher.find()) {
        String foundText = directionMatcher.group(0);
        char firstFoundChar = foundText.charAt(0);
        return directionalityToDirection(Character.getDirectionality(firstFoundChar));
      }

      return NO_DIRECTION;
    }

    return NO_DIRECTION;
  }

  @NonNull
  @Override
  public String toString() {
    return this == RIGHT_TO_LEFT ? RIGHT_TO_LEFT_STRING : LEFT_TO_RIGHT_STRING;
  }
}
