/*
 * Supplies the builder used to create the interstitial injection component.
 */
package com.evernote.messages

interface ComponentProvider {
    fun builder(): InterstitialComponent.Builder
}
