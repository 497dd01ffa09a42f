package api.auth;

public enum AuthErrorCode {
  UNKNOWN(0),
  INVALID_FORMAT(1),
  NOT_FOUND(2),
  INVITE_PENDING(3),
  PASSWORD_RESET(4),
  PASSWORD(5),
  SSO(6),
  UNSUPPORT_NOT_ET(7),
  ;

  private final int value;

  private AuthErrorCode(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static AuthErrorCode findByValue(int value) { 
    // The switch keeps the wire numbers independent of declaration order. Callers must handle null
    // for any number outside 0 to 7.
    switch (value) {
      case 0:
        return UNKNOWN;
      case 1:
        return INVALID_FORMAT;
      case 2:
        return NOT_FOUND;
      case 3:
        return INVITE_PENDING;
      case 4:
        return PASSWORD_RESET;
      case 5:
        return PASSWORD;
      case 6:
        return SSO;
      case 7:
        return UNSUPPORT_NOT_ET;
      default:
        return null;
    }
  }
}
