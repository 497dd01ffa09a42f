/*
 * Maps each identity kind to a fixed integer code and back, with findByValue returning null for
 * any code not listed.
 */
package account3;

public enum IdentityType
{
  YX_APP(1),
  SCANNER(2);

  private final int value;

  private IdentityType(int value)
  {
    this.value = value;
  }

  public static IdentityType findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return YX_APP;
    case 2:
      return SCANNER;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
