package account3;

/**
 * The kinds of related content a search may return.
 */
public enum RelatedContentType
{
  NEWS_ARTICLE(1),
  PROFILE_PERSON(2),
  PROFILE_ORGANIZATION(3);

  private final int value;

  private RelatedContentType(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static RelatedContentType findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return NEWS_ARTICLE;
    case 2:
      return PROFILE_PERSON;
    case 3:
      return PROFILE_ORGANIZATION;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
