package com.evernote.messages

import dagger.Module
import dagger.Provides

/**
 * Provides what InterstitialActivity gets injected: the title is the offer code its intent carries.
 */
@Module
object InterstitialModule {

    @Provides
    @JvmStatic
    fun provideTitle(activity: InterstitialActivity): String = activity.intent.getOfferCode()
}
