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
}
