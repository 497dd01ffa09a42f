package account3;

/**
 * The provider of a subscription. The values come from the service; unknown ones read as null.
 */
public enum Provider
{
;

  private final int value;

  private Provider(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static Provider findByValue(int value)
  {
    return null;
  }

  public int getValue()
  {
    return this.value;
  }
}
