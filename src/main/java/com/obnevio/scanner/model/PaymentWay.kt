package com.obnevio.scanner.model

/**
 * How a purchase is paid: Alipay, WeChat Pay, or not chosen yet.
 */
enum class PaymentWay {
    UNKNOWN,
    ALI_PAY,
    WX_PAY
}
