package account3;

/**
 * The role of a user in their business.
 */
public enum BusinessRole
{
  ADMIN(1),
  NORMAL(2);

  private final int value;

  private BusinessRole(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static BusinessRole findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return ADMIN;
    case 2:
      return NORMAL;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
