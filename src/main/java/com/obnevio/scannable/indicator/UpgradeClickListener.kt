package com.obnevio.scannable.indicator

import com.obnevio.scanner.model.PaymentWay

interface UpgradeClickListener {
  /**
   * paymentWay is nullable, so implementations must handle a call without one.
   */
  fun clickUpgrade(paymentWay: PaymentWay?)
}
