package workspace;

/**
 * Visibility levels of a workspace.
 */
public enum WorkspaceVisibility {
  /**
   * getValue returns these integers, and findByValue must list the same numbers to map them back.
   */
  INVITE_ONLY(1),
  DISCOVERABLE(2),
  OPEN(3),
  ;

  private final int value;

  private WorkspaceVisibility(final int value) {
    this.value = value;
  }

  /**
   * Find the WorkspaceVisibility value by its integer value; returns null if
   * there is none.
   */
  public static WorkspaceVisibility findByValue(final int value) {
    switch (value) {
      case 1:
        return INVITE_ONLY;
      case 2:
        return DISCOVERABLE;
      case 3:
        return OPEN;
      default:
        return null;
    }
  }

  public int getValue() {
    return value;
  }
}
