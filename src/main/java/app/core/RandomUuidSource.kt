/*
 * UuidSource that returns a fresh random version-4 UUID on each call.
 */
package app.core

import java.util.UUID

object RandomUuidSource : UuidSource {
    override fun nextUuid(): UUID = UUID.randomUUID()
}
