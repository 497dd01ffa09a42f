package api.auth;

/**
 * What the service found for a login identity: a real or a virtual phone number, or no account
 * for the phone number (with or without two-factor sign-in in use).
 */
public enum IdentityStatus {
  PHONE_NUMBER(1),
  VIRTUAL_PHONE(2),
  NOT_FOUND_PHONE(3),
  NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(4);

  private final int value;

  IdentityStatus(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static IdentityStatus findByValue(int value) {
    for (IdentityStatus v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
