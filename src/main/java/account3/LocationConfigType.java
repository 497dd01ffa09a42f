package account3;

/**
 * How a promotion location is set up. The values come from the service; unknown ones read as
 * null.
 */
public enum LocationConfigType {
;

  private final int value;

  LocationConfigType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static LocationConfigType findByValue(int value) {
    for (LocationConfigType v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
