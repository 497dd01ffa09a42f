package account3;

/**
 * Where a promotion is shown. The values come from the service; unknown ones read as null.
 */
public enum LocationType {
  BANNER(1),
  HOMEPAGE_POPUP(2),
  WIDGET(3),
  TOOLBOX_BANNER(4);

  private final int value;

  LocationType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static LocationType findByValue(int value) {
    for (LocationType v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
