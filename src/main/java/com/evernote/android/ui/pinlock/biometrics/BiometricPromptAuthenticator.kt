/*
 * Authenticates through the platform BiometricPrompt on API 28 and later and reports each attempt
 * as a cold Observable. Each subscription builds a crypto object from the existing key, a prompt
 * from the PromptProvider and a fresh cancellation signal. It then maps the prompt callbacks to a
 * success or error event followed by completion. Disposing the subscription cancels the signal.
 * The public constructor uses DefaultPromptProvider, while the test constructor lets a different
 * PromptProvider be injected.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import com.evernote.android.pinlock.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator.AuthenticationErrorEvent
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator.AuthenticationEvent
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator.AuthenticationSuccessEvent

@RequiresApi(value = 28)
internal class BiometricPromptAuthenticator
/**
 * Lets tests pass their own PromptProvider so no real BiometricPrompt has to be built.
 */
@VisibleForTesting
constructor(context: Context,
            cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>,
            biometricsPreferenceInterface: BiometricsPreferences,
            private val promptProviderFactory: PromptProvider) :
        BaseBiometricsAuthenticator<BiometricPrompt.CryptoObject, CancellationSignal>(context, cryptoObjectFactory, biometricsPreferenceInterface) {

    constructor(context: Context,
                cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>,
                biometricsPreferenceInterface: BiometricsPreferences) :
            this(context, cryptoObjectFactory, biometricsPreferenceInterface, DefaultPromptProvider())

    // Always true, because createAuthenticator builds this class only on API 28 and later.
    override fun isAvailable(): Boolean {
        return true
    }

    /**
     * Authenticate using biometric authentication.
     * Note that no event is emitted when the user canceled the authentication.
     * @return emitter of authentication result events
     */
    @SuppressLint("NewApi")
    override fun authenticate(): Observable<AuthenticationEvent> {
        // Observable.create runs startAuthentication once per subscriber, so each subscription
        // shows its own prompt and holds its own cancellation signal.
        return Observable.create<AuthenticationEvent> { emitter ->
            startAuthentication(emitter)
        }
    }

    private fun startAuthentication(emitter: ObservableEmitter<AuthenticationEvent>) {
        //Note that we are never creating a new key here
        val cryptoObject = cryptoObjectFactory.create(false)
        // The negative-button lambda runs only when that button is pressed. Only then does it
        // register cancelling the dialog as the emitter's cancellable, which comes after the
        // signal's cancellable set below.
        val prompt = promptProviderFactory.createPrompt(context) {
            emitter.setCancellable {
                it?.cancel()
            }
        }

        val startTime = System.currentTimeMillis() //Used to detect a lockout error reported right away

        val cancellationSignal = cryptoObjectFactory.createCancellationSignal()
        // Disposing the subscriber cancels the in-flight prompt through this signal.
        emitter.setCancellable { cancelSignalIfActive(cancellationSignal) }


        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                // BIOMETRIC_ERROR_USER_CANCELED completes the stream.
                if (errMsgId == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    emitter.onComplete()
                }

                // Lockout reported right after start is treated as too many earlier failures. For
                // example, a lockout 120 ms after start gives FAILED_TOO_OFTEN, while a lockout
                // after 3 s, or any other error code, gives NOT_RECOGNIZED.
                val failedTooOften = errMsgId == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT &&
                        (System.currentTimeMillis() - startTime) < 200

                emitter.onNext(if (failedTooOften)
                    AuthenticationErrorEvent.FAILED_TOO_OFTEN
                else
                    AuthenticationErrorEvent.NOT_RECOGNIZED)

                emitter.onComplete()
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                //Not implemented.
            }

            // Success emits the shared AuthenticationSuccessEvent object, then completes.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                emitter.onNext(AuthenticationSuccessEvent)
                emitter.onComplete()
            }

            override fun onAuthenticationFailed() {
                //Not implemented. Prompt is asking the user to try again. No action needed
            }
        }
        // Callbacks are delivered on context.mainExecutor, so every emitter call above happens on
        // the main thread.
        prompt.authenticate(cryptoObject, cancellationSignal, context.mainExecutor, callback)
    }

    // Checking isCanceled first keeps an already cancelled signal from being cancelled a second
    // time.
    private fun cancelSignalIfActive(cancellationSignal: CancellationSignal) {
        if (!cancellationSignal.isCanceled) {
            cancellationSignal.cancel()
        }
    }

    // Wraps the Cipher from createCipher in the platform CryptoObject and supplies platform
    // CancellationSignal instances, so BiometricPromptAuthenticator gets both types it needs from
    // one factory.
    class PromptCryptoObjectFactory : BaseBiometricsAuthenticator.CipherCryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>() {

        override fun create(forceNewKey: Boolean): BiometricPrompt.CryptoObject {
            return BiometricPrompt.CryptoObject(createCipher(forceNewKey))
        }

        override fun createCancellationSignal(): CancellationSignal {
            return CancellationSignal()
        }
    }

    // Keeps the building of the prompt apart from the authentication flow, so tests can replace
    // it.
    internal interface PromptProvider {
        fun createPrompt(context: Context, negativeCallback: (DialogInterface) -> Unit): BiometricPrompt
    }

    private class DefaultPromptProvider : PromptProvider {

        @RequiresApi(28)
        override fun createPrompt(context: Context, negativeCallback: (DialogInterface) -> Unit): BiometricPrompt {
            // Title and negative-button text come from string resources. The button's click
            // listener runs on the main executor and passes the clicked dialog on to
            // negativeCallback.
            return BiometricPrompt.Builder(context)
                .setTitle(context.resources.getString(R.string.pinlock_biometric_prompt_title))
                .setNegativeButton(context.resources.getString(R.string.pinlock_biometric_prompt_negative_button), context.mainExecutor) { di, _ ->
                    negativeCallback(di)
                }
                .build()
        }
    }
}
