/*
 * Treats a missing move restriction as insufficient privilege, so only an explicit CAN_BE_MOVED
 * returns true.
 */
package plans

import account3.ContainerMovePermission
import account3.NotebookRestrictions

fun NotebookRestrictions.isMovableToContainer(): Boolean =
    (canMoveToContainerRestrictions?.canMoveToContainer ?: ContainerMovePermission.INSUFFICIENT_CONTAINER_PRIVILEGE) == ContainerMovePermission.CAN_BE_MOVED
