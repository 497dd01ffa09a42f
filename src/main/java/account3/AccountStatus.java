package account3;

/**
 * The status of a subscription account. The values come from the service; unknown ones read as
 * null.
 */
public enum AccountStatus
{
;

  private final int value;

  private AccountStatus(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static AccountStatus findByValue(int value)
  {
    return null;
  }

  public int getValue()
  {
    return this.value;
  }
}
