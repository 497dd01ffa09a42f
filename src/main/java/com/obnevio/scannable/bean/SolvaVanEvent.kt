/*
 * Carries one mutable event type, starting as UNKNOWN until set.
 */
package com.obnevio.scannable.bean

import androidx.annotation.Keep

@Keep
class SolvaVanEvent {

    var type: SolvaVanEventType = SolvaVanEventType.UNKNOWN
}
