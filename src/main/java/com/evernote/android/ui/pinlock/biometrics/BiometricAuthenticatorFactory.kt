/*
 * Picks the biometrics authenticator for the running device by SDK level. On API 28 and later it
 * builds a BiometricPromptAuthenticator with the platform crypto factory; below that it builds a
 * DeviceFingerprintAuthenticator with the compat factory. Callers get both factories from the
 * companion helpers and pass both in, though only one is used on a given device. The @JvmStatic
 * members let Java code call them without going through Companion.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import fingerprint.BiometricsAuthenticatorAdapter

@TargetApi(Build.VERSION_CODES.P)
abstract class BiometricAuthenticatorFactory {

    companion object {

        @TargetApi(Build.VERSION_CODES.P)
        @JvmStatic
        fun createAuthenticator(context: Context,
                                cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>,
                                cryptoObjectFactoryCompat: BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>,
                                biometricsPreferenceInterface: BiometricsPreferences): BiometricsAuthenticator {

            // On an API 28 device the first branch runs and cryptoObjectFactoryCompat is ignored;
            // on API 27 the second runs and cryptoObjectFactory is ignored.
            val authenticator: BiometricsAuthenticator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                BiometricPromptAuthenticator(context, cryptoObjectFactory, biometricsPreferenceInterface)
            } else {
                DeviceFingerprintAuthenticator(context, cryptoObjectFactoryCompat, biometricsPreferenceInterface)
            }
            return authenticator
        }

        /**
         * The NewApi lint check is suppressed even though the factory belongs to an API 28 class;
         * createAuthenticator hands this factory only to the API 28 and later branch.
         */
        @JvmStatic
        @SuppressLint("NewApi")
        fun createCryptoObjectFactory(): BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> {
            return BiometricPromptAuthenticator.PromptCryptoObjectFactory()
        }

        @JvmStatic
        fun createCompatCryptoObjectFactory(): BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal> {
            return DeviceFingerprintAuthenticator.FingerprintCryptoObjectFactory()
        }

        /**
         * Returns the given authenticator wrapped in a BiometricsAuthenticatorAdapter.
         */
        @JvmStatic
        fun wrapAuthenticator(biometricsAuthenticator: BiometricsAuthenticator) = BiometricsAuthenticatorAdapter(biometricsAuthenticator)
    }
}
