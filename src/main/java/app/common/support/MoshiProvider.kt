package app.common.support

import com.squareup.moshi.Moshi
import com.obnevio.scanner.model.GiftStatusAdapter
import com.obnevio.scanner.model.GiftTypeAdapter

/**
 * Moshi
 * Moshi is a modern JSON library for Android, Java and Kotlin
 */
object MoshiProvider {

    /**
     * One shared instance with adapters for GiftType and GiftStatus registered.
     */
    val moshi: Moshi = Moshi.Builder()
            .add(GiftTypeAdapter())
            .add(GiftStatusAdapter())
            .build()

}
