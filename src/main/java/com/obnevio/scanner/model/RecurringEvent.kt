/*
 * Holder of a nullable recurring flag, which gives it three states: true, false or unset.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

@Keep
class RecurringEvent(
    var isRecurring: Boolean?
)
