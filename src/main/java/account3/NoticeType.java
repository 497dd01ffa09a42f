package account3;

/**
 * The kind of notice shown about a subscription. The values come from the service; unknown ones
 * read as null.
 */
public enum NoticeType
{
;

  private final int value;

  private NoticeType(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static NoticeType findByValue(int value)
  {
    return null;
  }

  public int getValue()
  {
    return this.value;
  }
}
