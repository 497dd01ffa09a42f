/*
 * Defines the fingerprint contract used by the pin lock, together with the events that
 * authentication emits. A success event carries the authenticated crypto object. Each error is an
 * enum value holding a message resource, a flag for whether the scan continues and a flag for
 * whether the key was invalidated.
 */
package com.evernote.ui.pinlock;

import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import com.evernote.R;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface FingerprintAuthenticator {

    /**
     * The returned Completable creates a fresh key, replacing the current one, so that later
     * authentication starts from a new key.
     */
    Completable createNewSecretKey();

    boolean supported();

    boolean hasEnrolledFingerprints();

    boolean hasSecureLockScreen();

    boolean isEnabled();

    boolean isSetup();

    /**
     * A stream can emit several recoverable errors before a terminal success or error event.
     */
    Observable<AuthenticationEvent> authenticate();

    interface AuthenticationEvent {}

    final class AuthenticationSuccessEvent implements AuthenticationEvent {
        private final FingerprintManagerCompat.CryptoObject mCryptoObject;

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public AuthenticationSuccessEvent(FingerprintManagerCompat.CryptoObject cryptoObject) {
            mCryptoObject = cryptoObject;
        }

        public FingerprintManagerCompat.CryptoObject getCryptoObject() {
            return mCryptoObject;
        }
    }

    /**
     * Only TRY_AGAIN is recoverable, and only FINGERPRINT_RESET marks the key as permanently
     * invalidated. Callers use messageId to choose the text they show.
     */
    enum AuthenticationErrorEvent implements AuthenticationEvent {
        UNKNOWN(false, R.string.fingerprint_unknown_error_message, false),
        FAILED_TOO_OFTEN(false, R.string.fingerprint_failed_too_often_message, false),
        NOT_RECOGNIZED(false, R.string.fingerprint_not_recognized_message, false),
        TRY_AGAIN(true, R.string.fingerprint_try_again_message, false),
        FINGERPRINT_RESET(false, R.string.fingerprint_reset_message, true);

        private final boolean mRecoverable;

        @StringRes
        private final int mMessageId;

        private final boolean mKeyPermanentlyInvalidated;

        AuthenticationErrorEvent(boolean recoverable, @StringRes int messageId, boolean keyPermanentlyInvalidated) {
            mRecoverable = recoverable;
            mMessageId = messageId;
            mKeyPermanentlyInvalidated = keyPermanentlyInvalidated;
        }

        public boolean recoverable() {
            return mRecoverable;
        }

        @StringRes
        public int messageId() {
            return mMessageId;
        }

        public boolean keyPermanentlyInvalidated() {
            return mKeyPermanentlyInvalidated;
        }
    }
}
