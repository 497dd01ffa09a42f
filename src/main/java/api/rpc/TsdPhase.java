package api.rpc;

/**
 * When a tier selection display may be shown: right away, at a suitable moment, before or after
 * the first-launch experience, or when a note is closed.
 */
public enum TsdPhase {
  IMMEDIATELY(1),
  SUITABLE(2),
  BEFORE_FLE(3),
  AFTER_FLE(4),
  NOTE_CLOSE(5);

  private final int value;

  TsdPhase(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static TsdPhase findByValue(int value) {
    for (TsdPhase v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
