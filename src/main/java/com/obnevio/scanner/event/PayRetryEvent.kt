package com.obnevio.scanner.event

import androidx.annotation.Keep

/**
 * Event for pay retry.
 *
 * @constructor Create empty Pay retry event
 */
@Keep
class PayRetryEvent
