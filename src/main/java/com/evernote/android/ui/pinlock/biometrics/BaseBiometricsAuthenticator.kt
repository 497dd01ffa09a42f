/*
 * Supplies the common device checks and key handling for fingerprint authenticators, generic over
 * the platform's crypto object and cancellation signal types. Readiness is layered: isEnabled
 * needs the user preference plus isSetup, which needs a secure lock screen and at least one
 * enrolled fingerprint. CipherCryptoObjectFactory builds AES/CBC/PKCS7 ciphers from one Android
 * Keystore key stored under KEY_NAME. It loads the existing key or generates one, and
 * createNewSecretKey forces regeneration off the main thread.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import io.reactivex.schedulers.Schedulers

abstract class BaseBiometricsAuthenticator<CryptoObject, CancellationSignal>(
    protected val context: Context,
    protected val cryptoObjectFactory: CryptoObjectFactory<CryptoObject, CancellationSignal>,
    private val biometricsPreferencesInterface: BiometricsPreferences
) : BiometricsAuthenticator {

    private val keyguardManager by lazy { context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager }
    protected val fingerprintManager by lazy { FingerprintManagerCompat.from(context) }

    override fun isEnabled(): Boolean =
        biometricsPreferencesInterface.isPreferenceEnabled && isSetup()

    override fun isSetup(): Boolean =
        hasSecureLockScreen() && hasEnrolledFingerprints2()

    override fun supported(): Boolean {
        return fingerprintManager.isHardwareDetected
    }

    /**
     * A SecurityException from the fingerprint service counts as no enrolled fingerprints instead
     * of propagating.
     */
    override fun hasEnrolledFingerprints2(): Boolean =
        try {
            fingerprintManager.hasEnrolledFingerprints()
        } catch (e: SecurityException) {
            false
        }

    override fun hasSecureLockScreen(): Boolean {
        return keyguardManager.isKeyguardSecure
    }

    /**
     * Passing true skips loading, so a freshly generated key replaces the stored one, and the work
     * runs on the io scheduler only once subscribed.
     */
    override fun createNewSecretKey(): io.reactivex.Completable {
        return io.reactivex.Completable
            .fromCallable { cryptoObjectFactory.create(true) }
            .subscribeOn(Schedulers.io())
    }

    abstract class CipherCryptoObjectFactory<CryptoObject, CancellationSignal> : CryptoObjectFactory<CryptoObject, CancellationSignal> {
        /**
         * Loaded lazily from the keystore. If no key exists, the null result fails the cast, and
         * because a failed lazy initializer leaves no value, the next access tries again.
         */
        private val secretKey by lazy {
            KeyStore.getInstance("AndroidKeyStore")
                    .apply { load(null) }
                    .getKey(KEY_NAME, null) as SecretKey
        }

        /**
         * The key can only be used after user authentication, and from Android N on, a newly
         * enrolled fingerprint invalidates it.
         */
        private fun generateSecretKey(): SecretKey {
            @Suppress("InlinedApi")
            val builder = KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true)
            }
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator.init(builder.build())
            return keyGenerator.generateKey()
        }

        protected fun createCipher(forceNewKey: Boolean): Cipher {
            // Any load failure, such as a missing key, falls through to generating a new one.
            val key = (if (!forceNewKey)
                try {
                    secretKey
                } catch (e: Exception) {
                    null
                }
            else null) ?: generateSecretKey()
            val cipher = Cipher.getInstance("${KeyProperties.KEY_ALGORITHM_AES}/${KeyProperties.BLOCK_MODE_CBC}/${KeyProperties.ENCRYPTION_PADDING_PKCS7}")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return cipher
        }
    }

    companion object {
        private const val KEY_NAME = "Evernote_Pin_Lock_Fingerprint"
    }

    interface CryptoObjectFactory<CryptoObject, CancellationSignal> {
        fun create(forceNewKey: Boolean): CryptoObject
        fun createCancellationSignal(): CancellationSignal
    }
}
