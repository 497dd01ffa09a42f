package account3;

/**
 * The access a note share grants.
 */
public enum PermissionType
{
  READ_NOTE(1),
  MODIFY_NOTE(2),
  FULL_ACCESS(3);

  private final int value;

  private PermissionType(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static PermissionType findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return READ_NOTE;
    case 2:
      return MODIFY_NOTE;
    case 3:
      return FULL_ACCESS;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
