package api.auth;

/**
 * The kind of business user a login belongs to. The values come from the service; unknown ones
 * read as null.
 */
public enum BusinessUserType {
;

  private final int value;

  BusinessUserType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static BusinessUserType findByValue(int value) {
    for (BusinessUserType v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
