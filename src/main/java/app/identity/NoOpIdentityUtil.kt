/*
 * Implements an IdentityProvider that does no identity work. Each override logs the same warning
 * through LogForest when WARN logging is enabled, then returns a fixed result. Lookups give null,
 * checks give false, the photo Single emits an empty string and the user id is 0. The setters,
 * reset and loadBlockedIds change nothing, so callers see every user as unknown, not blocked and
 * outside the same business.
 */
package app.identity

import android.util.Log
import app.logging.LogForest
import io.reactivex.Single

/**
 * Fallback identity util: every call logs a warning and returns an empty or default value.
 */
class NoOpIdentityUtil : IdentityProvider() {

    override fun reset() {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun getCurrentUserPhotoObservable(): Single<String> {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        // Single.just emits the empty string as soon as it is subscribed to, so subscribers
        // complete instead of waiting or erroring.
        return Single.just("")
    }

    override fun lookupName(search: IdentityProvider.IdentityKey, defaultName: String): String? {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        // defaultName is ignored, and null is returned rather than the default.
        return null
    }

    override fun findPhotoUrl(search: IdentityProvider.IdentityKey): String? {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return null
    }

    override fun loadBlockedIds() {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun isBlocked(userId: Int): Boolean {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isSameBusiness(userId: Int): Boolean {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun getUserIdForIdentity(invitedIdentity: Long): Int {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return 0
    }

    /**
     * The annotation declares Exception for Java callers, but this body itself throws nothing.
     */
    @Throws(Exception::class)
    override fun setUserFullName2(fullName: String, category: String) {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun uploadProfilePicture(image: ByteArray): Boolean {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        // false tells the caller that no upload took place.
        return false
    }

}
