/*
 * Helpers for handwriting and post-it notes: turning a post-it color value into a JSON color name,
 * building the bundle that marks handwriting, and testing a note type string.
 */
package com.evernote.util;

import android.os.Bundle;

import com.evernote.android.pagecam.PageCamPostIt;

public class HandwritingUtils {

  public final static  String[] imageSizeStyles = new String[] {"width=48", "height=27"};
  public final static  String[] textCenterStyles = new String[] {"style=text-align: center;"};

  /**
   * Each if compares the color with one PageCamPostIt value, and a color that matches none of them
   * gives null instead of JSON. For example, NEON_PINK's value gives {"color":"NeonPink"}.
   */
  public static String getColorJson(int color) {
    String handwritingColor = null;
    if (color == PageCamPostIt.ELEC_YELLOW.getValue()) {
      handwritingColor = "ElectricYellow";
    }
    if (color == PageCamPostIt.NEON_PINK.getValue()) {
      handwritingColor = "NeonPink";
    }
    if (color == PageCamPostIt.ELEC_BLUE.getValue()) {
      handwritingColor = "ElectricBlue";
    }
    if (color == PageCamPostIt.LIMEADE.getValue()) {
      handwritingColor = "Limeade";
    }
    return handwritingColor != null? "{\"color\":\"" + handwritingColor + "\"}" : null;
  }

  public static Bundle createHandwritingBundle() {
    Bundle bundle = new Bundle();
    bundle.putString("evernote.handwriting", "{\"version\":1}");
    return bundle;
  }

  /**
   * Uses constant.equals(type), so a null type gives false instead of throwing.
   */
  public static boolean isHandwritingNote(String type) {
      return "postit".equals(type) || "evernote.handwriting".equals(type);
  }
}
