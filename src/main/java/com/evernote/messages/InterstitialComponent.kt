/*
 * Builds the injector that fills an InterstitialActivity's dependencies once given that activity.
 */
package com.evernote.messages

interface InterstitialComponent {
    interface Builder {

        fun setActivity(activity: InterstitialActivity): Builder

        fun build(): InterstitialComponent
    }

    fun inject(activity: InterstitialActivity)
}
