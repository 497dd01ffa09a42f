/*
 * Attaches a suppressed exception to a cause, using the platform Throwable.addSuppressed when the
 * reflected Android SDK level allows it and the superclass fallback otherwise.
 */
package exceptions

import app.suppress.ThrowableSuppressor

/**
 * A [ThrowableSuppressor] that overrides [addSuppressed] to delegate calls to
 * [Throwable.addSuppressed] if the SDK level is unknown or at least 19.
 */
open class SuppressedExceptionHandler : ThrowableSuppressor() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * An unknown version counts as supported; for example SDK 16 gives false and 21 gives true.
     */
    private fun isSdkAtLeast(version: Int): Boolean {
        return VersionHolder.sdkVersion?.let { version <= it } ?: true
    }

    /**
     * Reads Build.VERSION.SDK_INT by reflection once, on first use; a missing class, any other
     * failure or a non-Int value leaves it null.
     */
    private object VersionHolder {
        @JvmField
        val sdkVersion: Int?

        init {
            var version: Int? = try {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                when (val sdk = versionClass.getField("SDK_INT")[null]) {
                    is Int -> sdk
                    else -> null
                }
            } catch (e: Throwable) {
                null
            }

            // Non-positive levels are treated as unknown.
            if (version != null && version <= 0) {
                version = null
            }

            sdkVersion = version
        }
    }
}
