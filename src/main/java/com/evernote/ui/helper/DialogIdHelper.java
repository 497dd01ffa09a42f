/*
 * Decides whether a fragment's dialog id falls in the same block of 75 ids as a given id; a null
 * fragment never matches.
 */
package com.evernote.ui.helper;

import com.evernote.ui.BetterFragment;
import com.evernote.ui.landing.BaseAuthFragment;

public class DialogIdHelper {

  public static boolean isSameDialog(int dialogId, BaseAuthFragment<?> fragment) {
    return (fragment != null && isSameDialogGroup(dialogId, fragment.getDialogId()));
  }

  /**
   * Integer division groups ids into blocks of 75: 150 and 224 both give 2 and match, while 224
   * and 225 give 2 and 3 and do not.
   */
  public static boolean isSameDialogGroup(int dialog1, int dialog2) {
    return (dialog1 / 75 == dialog2 / 75);
  }

  public static boolean isSameDialog(int dialogId, BetterFragment fragment) {
    return (fragment != null && isSameDialogGroup(dialogId, fragment.getDialogId()));
  }
}
