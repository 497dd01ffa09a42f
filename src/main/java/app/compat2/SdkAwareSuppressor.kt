/*
 * Chooses the random source at runtime: createRandom returns a ModernRandom when the SDK level is
 * N or higher, or when the level cannot be read, and otherwise uses the superclass result.
 */
package app.compat2

import android.os.Build
import exceptions.SuppressedExceptionHandler
import modern.ModernRandom
import random.CertifyState

/**
 * SuppressedExceptionHandler that enables ModernRandom on API 24+ at runtime.
 */
open class SdkAwareSuppressor : SuppressedExceptionHandler() {

    /**
     * An unreadable SDK level counts as new enough.
     */
    private fun isSdkAtLeast(version: Int): Boolean = SdkVersion.sdkInt?.let { it >= version } ?: true

    override fun createRandom(): CertifyState {
        return if (isSdkAtLeast(Build.VERSION_CODES.N)) {
            ModernRandom()
        } else {
            super.createRandom()
        }
    }

    private object SdkVersion {
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
