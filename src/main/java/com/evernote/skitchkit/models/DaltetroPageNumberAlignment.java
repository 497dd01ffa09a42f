/*
 * Where a page number is placed, with a lower-case two-letter string per value for serialization
 * and NO as the fallback.
 */
package com.evernote.skitchkit.models;

public enum DaltetroPageNumberAlignment {
  NO,
  BL,
  BC,
  BR;

  // Strings used for serialization
  private static final String NO_STRING = "no";
  private static final String BL_STRING = "bl";
  private static final String BC_STRING = "bc";
  private static final String BR_STRING = "br";

  /**
   * Matching is exact and case-sensitive, so "BL" or an unknown string gives NO. alignment must be
   * non-null, since a switch on a null String throws NullPointerException.
   */
  public static DaltetroPageNumberAlignment getAlignmentFromString(String alignment) {
    switch (alignment) {
      case BR_STRING:
        return BR;
      case BC_STRING:
        return BC;
      case BL_STRING:
        return BL;
      default:
        return NO;
    }
  }
  
  @Override
  public String toString() {
    // Each value writes back the exact string its parser accepts, so values round-trip.
    switch (this) {
      case BL:
        return BL_STRING;
        
      case BC:
        return BC_STRING;
        
      case BR:
        return BR_STRING;
      
      case NO:
        return NO_STRING;
        
      default:
        return null;
    }
  }
}
