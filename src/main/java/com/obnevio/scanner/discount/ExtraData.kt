/*
 * Empty class with no fields, kept from shrinking by @Keep.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
class ExtraData
