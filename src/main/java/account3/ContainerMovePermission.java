package account3;

/**
 * Whether an entity may be moved into a container, and if not, whose privilege is lacking.
 */
public enum ContainerMovePermission
{
  CAN_BE_MOVED(1),
  INSUFFICIENT_ENTITY_PRIVILEGE(2),
  INSUFFICIENT_CONTAINER_PRIVILEGE(3);

  private final int value;

  private ContainerMovePermission(int value)
  {
    this.value = value;
  }

  /**
   * Any value not listed above yields null, so callers must handle it.
   */
  public static ContainerMovePermission findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return CAN_BE_MOVED;
    case 2:
      return INSUFFICIENT_ENTITY_PRIVILEGE;
    case 3:
      return INSUFFICIENT_CONTAINER_PRIVILEGE;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
