/*
 * Declares one callback, onDismiss, for code that must react to dismissal.
 */
package com.obnevio.scannable.indicator

interface ScannerOfferCallback {
  fun onDismiss()
}
