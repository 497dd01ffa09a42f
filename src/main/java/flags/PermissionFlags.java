package flags;

import com.evernote.util.BitFlags;
import logging2.TagLogger;

public final class PermissionFlags {

  protected static final TagLogger LOG = TagLogger.forClass(PermissionFlags.class);

  /**
   * Combine the given permission flags.
   */
  public static int combineFlags(int permissionFlags, int permissionFlagsToAdd,
                                 int permissionFlagsToRemove) {
    // Removal runs after addition, so it has the final say on any bit passed in both
    // permissionFlagsToAdd and permissionFlagsToRemove.
    int combinedPermissionFlags = permissionFlags;
    combinedPermissionFlags = BitFlags.addFlags(combinedPermissionFlags, permissionFlagsToAdd);
    combinedPermissionFlags = BitFlags.removeFlags(combinedPermissionFlags, permissionFlagsToRemove);

    return combinedPermissionFlags;
  }

  /**
   * Tests the masks 1, 8, 4, 16, 32 and 64 (1<<6, which has no helper of its own); the 2 mask of
   * hasBit2 is not among them.
   */
  public static boolean hasAnyBit(int permissionsFlag) {
    return hasBit1(permissionsFlag) ||
    hasBit8(permissionsFlag) ||
    hasBit4(permissionsFlag) ||
    hasBit16(permissionsFlag) ||
    hasBit32(permissionsFlag) ||
    BitFlags.hasAnyFlag(permissionsFlag, 1<<6);
  }

  public static boolean hasBit1(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<0);
  }

  public static boolean hasBit16(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<4);
  }

  public static boolean hasBit32(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<5);
  }

  public static boolean hasBit8(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<3);
  }

  public static boolean hasBit4(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<2);
  }

  public static boolean hasBit2(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<1);
  }

  /*
   * Readers of a note's share-permission mask (note_restrictions, see SharePermissionsMapper):
   * 1 = the mask is set, 2 = no title update, 4 = no content update, 8 = no email, 16 = no share,
   * 32 = no public share, 64 = comments allowed.
   */

  /**
   * A set mask with no restriction at all.
   */
  public static boolean isFullAccess(int permissionsFlag) {
    return hasBit1(permissionsFlag) && (permissionsFlag & ~(1<<0)) == 0;
  }

  /**
   * A set mask that lets the content be changed (no content-update restriction).
   */
  public static boolean canModifyContent(int permissionsFlag) {
    return hasBit1(permissionsFlag) && !hasBit4(permissionsFlag);
  }

  /**
   * A set mask that lets both title and content be changed.
   */
  public static boolean canModify(int permissionsFlag) {
    return hasBit1(permissionsFlag) && !hasBit2(permissionsFlag) && !hasBit4(permissionsFlag);
  }

  /**
   * The comment bit (1<<6) is set.
   */
  public static boolean canComment(int permissionsFlag) {
    return BitFlags.hasAnyFlag(permissionsFlag, 1<<6);
  }

  /**
   * Neither title nor content may be changed.
   */
  public static boolean isReadOnly(int permissionsFlag) {
    return hasBit2(permissionsFlag) && hasBit4(permissionsFlag);
  }
}
