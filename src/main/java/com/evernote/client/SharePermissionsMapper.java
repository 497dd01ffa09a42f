/*
 * Converts between an integer share-permission bit mask and NoteRestrictions. Bit 1 means sharing
 * is allowed. Bits 2, 4, 8, 16 and 32 mark no title update, no content update, no email, no share
 * and no public share.
 */
package com.evernote.client;

import account3.NoteRestrictions;

public class SharePermissionsMapper {

  public static final NoteRestrictions toPermissions(int sharePermissions) {
    // Without bit 1 no restrictions object is built and the result is null. For example, 24 gives
    // null, while 25 gives noEmail and noShare set.
    if (!allowsSharing(sharePermissions)) {
      return null;
    } else {
      final NoteRestrictions permissions = new NoteRestrictions();
      permissions.setNoUpdateTitle((sharePermissions & 2) == 2);
      permissions.setNoUpdateContent((sharePermissions & 4) == 4);
      permissions.setNoEmail((sharePermissions & 8) == 8);
      permissions.setNoShare((sharePermissions & 16) == 16);
      permissions.setNoSharePublicly((sharePermissions & 32) == 32);
      return permissions;
    }
  }

  public static final int toFlags(NoteRestrictions permissions) {
    if (permissions == null) {
      return 0;
    } else {
      // Bit 1 is always set for a non-null object, so toPermissions reads the result back. The
      // assignment below gives 3 because title is the first bit added.
      int flags = 1;
      if (permissions.isNoUpdateTitle()) {
        flags = 2 | 1;
      }

      if (permissions.isNoUpdateContent()) {
        flags |= 4;
      }

      if (permissions.isNoEmail()) {
        flags |= 8;
      }

      if (permissions.isNoShare()) {
        flags |= 16;
      }

      if (permissions.isNoSharePublicly()) {
        flags |= 32;
      }

      return flags;
    }
  }

  public static int getDefaultFlags() {
    return 1;
  }

  public static boolean allowsSharing(int sharePermissions) {
    return (sharePermissions & 1) == 1;
  }
}
