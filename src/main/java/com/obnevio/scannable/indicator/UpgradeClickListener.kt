package com.obnevio.scannable.indicator

import com.obnevio.scanner.model.PaymentWay

interface UpgradeClickListener {
  /**
   * Called with the payment way the user picked in the payment dialog.
   */
  fun clickUpgrade(paymentWay: PaymentWay)
}
