/*
 * Page layout direction, serialized to and from its upper-case name.
 */
package com.evernote.skitchkit.models;

public enum DaltetroPageDirection {
  HORIZONTAL,
  VERTICAL;

  // Strings used for serialization
  private static final String HORIZONTAL_STRING = "HORIZONTAL";
  private static final String VERTICAL_STRING = "VERTICAL";

  /**
   * Only an exact "HORIZONTAL" gives HORIZONTAL; any other value, including null, gives VERTICAL.
   */
  public static DaltetroPageDirection getPageDirectionFromString(String pageDirection) {
    if (HORIZONTAL_STRING.equals(pageDirection)) {
      return HORIZONTAL;
    } else {
      return VERTICAL;
    }
  }
  
  @Override
  public String toString() {
    return this == HORIZONTAL ? HORIZONTAL_STRING : VERTICAL_STRING;
  }
}
