package api.rpc;

/**
 * The kind of a related-content source. The values come from the service; unknown ones read as
 * null.
 */
public enum RelatedContentSourceType {
;

  private final int value;

  RelatedContentSourceType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for a value this client does not know.
   */
  public static RelatedContentSourceType findByValue(int value) {
    for (RelatedContentSourceType v : values()) {
      if (v.value == value) {
        return v;
      }
    }
    return null;
  }
}
