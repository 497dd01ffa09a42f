package account3;

/**
 * How a related content item is opened.
 */
public enum RefreshTracker
{
  DIRECT_LINK_EMBEDDED_VIEW(1);

  private final int value;

  private RefreshTracker(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static RefreshTracker findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return DIRECT_LINK_EMBEDDED_VIEW;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
