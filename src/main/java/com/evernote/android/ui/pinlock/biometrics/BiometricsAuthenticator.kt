/*
 * Sets out the contract that biometrics authenticators follow and the events an authentication
 * emits. authenticate returns an Observable of AuthenticationEvent, where success is a single
 * shared object and each failure is an enum constant. Each failure constant carries whether it can
 * be recovered from, which string resource describes it, and whether the key is permanently
 * invalidated.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.annotation.StringRes
import com.evernote.android.pinlock.R
import io.reactivex.Completable
import io.reactivex.Observable

interface BiometricsAuthenticator {

    fun supported(): Boolean

    fun isAvailable(): Boolean

    fun authenticate(): Observable<AuthenticationEvent>

    fun hasEnrolledFingerprints2(): Boolean

    fun createNewSecretKey(): Completable

    fun hasSecureLockScreen(): Boolean

    /**
     * isEnabled indicates if the user has chosen to use biometrics
     */
    fun isEnabled(): Boolean

    /**
     * isSetup indicates if the device does have FingerPrints setup and ready for authentication
     */
    fun isSetup(): Boolean

    /**
     * Marker type that lets the success object and the error enum travel in one stream, so
     * consumers tell them apart by type.
     */
    interface AuthenticationEvent

    object AuthenticationSuccessEvent : AuthenticationEvent
    /**
     * Of the five constants, only TRY_AGAIN is recoverable and only FINGERPRINT_RESET marks the
     * key as permanently invalidated; UNKNOWN, FAILED_TOO_OFTEN and NOT_RECOGNIZED differ only in
     * their message.
     */
    enum class AuthenticationErrorEvent(private val mRecoverable: Boolean,
                                        @StringRes private val mMessageId: Int,
                                        private val mKeyPermanentlyInvalidated: Boolean) : AuthenticationEvent {

        UNKNOWN(
            mRecoverable = false,
            mMessageId = R.string.pinlock_fingerprint_error_unknown,
            mKeyPermanentlyInvalidated = false
        ),

        FAILED_TOO_OFTEN(
            mRecoverable = false,
            mMessageId = R.string.pinlock_fingerprint_error_failed_too_often,
            mKeyPermanentlyInvalidated = false
        ),

        NOT_RECOGNIZED(
            mRecoverable = false,
            mMessageId = R.string.pinlock_fingerprint_error_permanently,
            mKeyPermanentlyInvalidated = false
        ),

        TRY_AGAIN(
            mRecoverable = true,
            mMessageId = R.string.pinlock_fingerprint_error_try_again,
            mKeyPermanentlyInvalidated = false
        ),

        FINGERPRINT_RESET(
            mRecoverable = false,
            mMessageId = R.string.pinlock_fingerprint_error_invalidated,
            mKeyPermanentlyInvalidated = true
        );

        /**
         * These accessors expose the private constructor values read-only, so the m-prefixed
         * fields stay hidden from callers.
         */
        fun recoverable(): Boolean = mRecoverable

        @StringRes
        fun messageId(): Int = mMessageId

        fun keyPermanentlyInvalidated(): Boolean = mKeyPermanentlyInvalidated
    }
}
