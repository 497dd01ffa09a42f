package account3;

/**
 * How a contact is reached: an account of the service, a phone number (SMS), an e-mail address, or
 * a social network.
 */
public enum ContactType
{
  EVERNOTE(1),
  SMS(2),
  FACEBOOK(3),
  EMAIL(4),
  TWITTER(5),
  LINKEDIN(6);

  private final int value;

  private ContactType(int value)
  {
    this.value = value;
  }

  /**
   * Any value other than 1 to 6 yields null, so callers must handle it.
   */
  public static ContactType findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return EVERNOTE;
    case 2:
      return SMS;
    case 3:
      return FACEBOOK;
    case 4:
      return EMAIL;
    case 5:
      return TWITTER;
    case 6:
      return LINKEDIN;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
