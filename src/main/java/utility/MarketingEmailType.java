package utility;

/**
 * Kinds of marketing e-mail the service can send.
 */
public enum MarketingEmailType {
  DESKTOP_UPSELL(1);

  private final int value;

  MarketingEmailType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static MarketingEmailType findByValue(int value) {
    for (MarketingEmailType v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
