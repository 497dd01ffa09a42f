package account3;

/**
 * What the identifier of a user identity is.
 */
public enum UserIdentityType
{
  EVERNOTE_USERID(1),
  EMAIL(2),
  IDENTITYID(3);

  private final int value;

  private UserIdentityType(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static UserIdentityType findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return EVERNOTE_USERID;
    case 2:
      return EMAIL;
    case 3:
      return IDENTITYID;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
