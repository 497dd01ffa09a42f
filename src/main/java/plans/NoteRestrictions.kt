/*
 * Notes count as movable only when notebook restrictions exist and allow it.
 */
package plans

import account3.Notebook

fun Notebook.isNoteMovable(): Boolean =
    restrictions?.isMovableToContainer() ?: false
