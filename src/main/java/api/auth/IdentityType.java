package api.auth;

/**
 * How a login identity is named: by e-mail address, phone number or user name.
 */
public enum IdentityType {
  EMAIL(1),
  PHONE_NUMBER(2),
  USERNAME(3);

  private final int value;

  IdentityType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static IdentityType findByValue(int value) {
    for (IdentityType v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
