/*
 * Names the chosen plan's sku and its period label.
 */
package com.evernote.messages

data class SubscriptionInfo(
    val subscription: String,
    val sku: String
)
