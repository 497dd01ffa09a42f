/*
 * Single-method source of UUID values, implemented by RandomUuidSource.
 */
package app.core

import java.util.UUID

interface UuidSource {
    fun nextUuid(): UUID
}
