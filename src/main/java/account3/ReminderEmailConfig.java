package account3;

/**
 * Whether the user gets the daily reminder e-mail.
 */
public enum ReminderEmailConfig
{
  DO_NOT_SEND(1),
  SEND_DAILY_EMAIL(2);

  private final int value;

  private ReminderEmailConfig(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static ReminderEmailConfig findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return DO_NOT_SEND;
    case 2:
      return SEND_DAILY_EMAIL;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
