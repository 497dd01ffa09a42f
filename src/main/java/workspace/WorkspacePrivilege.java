package workspace;

/**
 * Privilege levels of a workspace member, invitee or default.
 */
public enum WorkspacePrivilege {
  /**
   * getValue returns these integers, and findByValue must list the same numbers to map them back.
   */
  READ(1),
  EDIT(2),
  EDIT_AND_MANAGE(3),
  ;

  private final int value;

  private WorkspacePrivilege(final int value) {
    this.value = value;
  }

  /**
   * Find the WorkspacePrivilege value by its integer value; returns null if
   * there is none.
   */
  public static WorkspacePrivilege findByValue(final int value) {
    switch (value) {
      case 1:
        return READ;
      case 2:
        return EDIT;
      case 3:
        return EDIT_AND_MANAGE;
      default:
        return null;
    }
  }

  public int getValue() {
    return value;
  }
}
