package account3;

/**
 * The privilege level of a user. The values come from the service; unknown ones read as null.
 */
public enum PrivilegeLevel
{
  NORMAL(1);

  private final int value;

  private PrivilegeLevel(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static PrivilegeLevel findByValue(int value)
  {
    for (PrivilegeLevel level : values())
    {
      if (level.value == value)
      {
        return level;
      }
    }
    return null;
  }

  public int getValue()
  {
    return this.value;
  }
}
