/*
 * Named paper sizes, each with a width and a height, parsed from and written as their names, with
 * A4 as the fallback.
 */
package com.evernote.skitchkit.models;

public enum DaltetroPageSize {
  /**
   * Width comes first and is the shorter side, so each size is portrait. Each A size is half the
   * one above it: A4's height of 297 is A3's width.
   */
  A3(297, 420),
  A4(210, 297),
  A5(148, 210),
  B4(250, 353),
  B5(176, 250);

  // Strings used for serialization
  private static final String A5_STRING = "A5";
  private static final String A4_STRING = "A4";
  private static final String A3_STRING = "A3";
  private static final String B5_STRING = "B5";
  private static final String B4_STRING = "B4";

  private final int width;
  private final int height;

  DaltetroPageSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Unknown names fall back to A4. pageSize must be non-null, since a switch on a null String
   * throws NullPointerException.
   */
  public static DaltetroPageSize getPageSizeFromString(String pageSize) {
    switch (pageSize) {
      case A5_STRING:
        return A5;
      case A3_STRING:
        return A3;
      case B5_STRING:
        return B5;
      case B4_STRING:
        return B4;
      default:
        return A4;
    }
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  @Override
  public String toString() {
    switch (this) {
      case A5:
        return A5_STRING;
        
      case A4:
        return A4_STRING;
        
      case A3:
        return A3_STRING;
      
      case B5:
        return B5_STRING;
        
      case B4:
        return B4_STRING;
        
      default:
        return A4_STRING;
    }
  }
}
