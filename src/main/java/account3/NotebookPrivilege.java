package account3;

/**
 * The access a notebook share or a business library entry grants.
 */
public enum NotebookPrivilege
{
  READ_NOTEBOOK(0),
  READ_NOTEBOOK_PLUS_ACTIVITY(1),
  MODIFY_NOTEBOOK_PLUS_ACTIVITY(2),
  FULL_ACCESS(3);

  private final int value;

  private NotebookPrivilege(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static NotebookPrivilege findByValue(int value)
  {
    switch (value)
    {
    case 0:
      return READ_NOTEBOOK;
    case 1:
      return READ_NOTEBOOK_PLUS_ACTIVITY;
    case 2:
      return MODIFY_NOTEBOOK_PLUS_ACTIVITY;
    case 3:
      return FULL_ACCESS;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
