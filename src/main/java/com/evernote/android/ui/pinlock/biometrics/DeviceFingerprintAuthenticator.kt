/*
 * Runs one fingerprint authentication through FingerprintManagerCompat and reports it as a stream
 * of AuthenticationEvent values. Each subscription gets a cipher-backed crypto object and a new
 * cancellation signal from the factory, and disposing the subscription cancels the scan. Failed or
 * unclear reads emit TRY_AGAIN and keep the stream open, while a success or a terminal error emits
 * once and completes. Failures raised during setup, such as a key invalidated by new enrollment,
 * are turned into error events instead of stream errors.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.evernote.android.ui.pinlock.biometrics.BaseBiometricsAuthenticator.CipherCryptoObjectFactory
import com.evernote.android.ui.pinlock.biometrics.BaseBiometricsAuthenticator.CryptoObjectFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class DeviceFingerprintAuthenticator(
    context: Context,
    cryptoObjectFactory: CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>,
    biometricsPreferenceInterface: BiometricsPreferences
)
    : BaseBiometricsAuthenticator<FingerprintManagerCompat.CryptoObject, CancellationSignal>(context, cryptoObjectFactory, biometricsPreferenceInterface) {

    override fun isAvailable(): Boolean = false

    override fun authenticate(): Observable<BiometricsAuthenticator.AuthenticationEvent> {
        return Observable.create<BiometricsAuthenticator.AuthenticationEvent> { emitter ->
            val cryptoObject = cryptoObjectFactory.create(false)
            val signal = cryptoObjectFactory.createCancellationSignal()
            emitter.setCancellable {
                if (!signal.isCanceled) {
                    signal.cancel()
                }
            }
            // Timestamp used to tell an immediate lockout apart from one reached during this
            // session.
            val startTime = System.currentTimeMillis()
            fingerprintManager.authenticate(cryptoObject, 0, signal, object : FingerprintManagerCompat.AuthenticationCallback() {
                override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                    // A lockout reported right after starting means earlier scans failed too often
                    emitter.onNext(when {
                        // Example: a lockout 150 ms after start gives FAILED_TOO_OFTEN, while one
                        // after 5000 ms, or any other error code, gives NOT_RECOGNIZED.
                        errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && System.currentTimeMillis() - startTime < 200 -> BiometricsAuthenticator.AuthenticationErrorEvent.FAILED_TOO_OFTEN
                        else -> BiometricsAuthenticator.AuthenticationErrorEvent.NOT_RECOGNIZED
                    })
                    emitter.onComplete()
                }

                // The stream stays open here, so later attempts can still report.
                override fun onAuthenticationFailed() {
                    emitter.onNext(BiometricsAuthenticator.AuthenticationErrorEvent.TRY_AGAIN)
                }

                override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                    emitter.onNext(BiometricsAuthenticator.AuthenticationErrorEvent.TRY_AGAIN)
                }

                override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                    emitter.onNext(BiometricsAuthenticator.AuthenticationSuccessEvent)
                    emitter.onComplete()
                }
            }, null)
        }
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                when {
                    // The API level check keeps KeyPermanentlyInvalidatedException, added in
                    // Android M, from being referenced on older releases. onErrorReturn then emits
                    // this single event and completes.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && it is KeyPermanentlyInvalidatedException -> BiometricsAuthenticator.AuthenticationErrorEvent.FINGERPRINT_RESET
                    else -> BiometricsAuthenticator.AuthenticationErrorEvent.UNKNOWN
                }
            }
    }

    class FingerprintCryptoObjectFactory : CipherCryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>() {
        override fun create(forceNewKey: Boolean): FingerprintManagerCompat.CryptoObject {
            return FingerprintManagerCompat.CryptoObject(createCipher(forceNewKey))
        }

        /**
         * A new signal per call, so canceling one subscription's scan does not touch another.
         */
        override fun createCancellationSignal(): CancellationSignal {
            return CancellationSignal()
        }
    }
}
