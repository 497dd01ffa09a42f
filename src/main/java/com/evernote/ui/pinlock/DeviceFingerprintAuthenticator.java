/*
 * Provides fingerprint capability checks and fingerprint authentication on top of
 * FingerprintManagerCompat, backed by an AES key in the Android keystore that requires user
 * authentication. The hardware, enrolled-fingerprint and secure-lock-screen checks feed isSetup,
 * and isEnabled adds a stored preference on top of it. authenticate asks a CryptoObjectFactory for
 * a cipher built from the stored key, or from a new one, starts the system scan and turns its
 * callbacks into a stream of AuthenticationEvent values. Disposing that stream cancels the scan.
 * createNewSecretKey makes the factory generate a fresh key under the same alias, and tests can
 * inject their own factory through the package-private constructor.
 */
package com.evernote.ui.pinlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.evernote.PrefKeys;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import io.reactivex.schedulers.Schedulers;

import logging2.TagLogger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;

public final class DeviceFingerprintAuthenticator implements FingerprintAuthenticator {

    /**
     * Key lookup and key generation both use this alias, so generating again replaces the key
     * stored under this name.
     */
    private static final String KEY_NAME = "Evernote_Pin_Lock_Fingerprint";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final TagLogger LOGGER = TagLogger.forClass(DeviceFingerprintAuthenticator.class);

    private final Context mContext;
    private final FingerprintManagerCompat mFingerprintManager;
    private final KeyguardManager mKeyguardManager;
    private final CryptoObjectFactory mCryptoObjectFactory;
    /**
     * Makes supported() log its reason only once per instance rather than on every call.
     */
    private boolean supportedLogged;

    public DeviceFingerprintAuthenticator(Context context) {
        this(context, DEFAULT_CRYPTO_OBJECT_FACTORY);
    }

    @VisibleForTesting
    DeviceFingerprintAuthenticator(Context context, CryptoObjectFactory cryptoObjectFactory) {
        mContext = context;
        mCryptoObjectFactory = cryptoObjectFactory;
        mFingerprintManager = FingerprintManagerCompat.from(context);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    // create new secret key for the fingerprint authentication
    @Override
    public Completable createNewSecretKey() {
        // The factory relies on keystore and key generation APIs from API 23. Below that level the
        // Completable finishes at once without touching any key.
        if (!SystemUtils.isApiLevel23Plus()) {
            return Completable.complete();
        }
        return Completable
                .fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // forceCreate true skips the lookup and always generates a new key; the
                        // returned crypto object is discarded. The work runs on the io scheduler,
                        // and only once something subscribes.
                        mCryptoObjectFactory.create(true);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public boolean supported() {
        // The result comes only from the hardware check. The later branches only choose which log
        // message explains a false answer.
        boolean supported = mFingerprintManager.isHardwareDetected();
        if (!supportedLogged) {
            supportedLogged = true;
            if (supported) {
                LOGGER.debug("Fingerprint supported true");
            } else if (!SystemUtils.isApiLevel23Plus()) {
                LOGGER.debug("Fingerprint supported false, not M or above");
            } else if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                LOGGER.debug("Fingerprint supported false, feature not supported by package manager");
            } else {
                LOGGER.debug("Fingerprint supported false, no hardware detected");
            }
        }
        return supported;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        try {
            return mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException exception) {
            LOGGER.error("Checking enrolled fingerprints crashed", exception);
            return false;
        }
    }

    @Override
    public boolean hasSecureLockScreen() {
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean isEnabled() {
        // The preference alone is not enough. Removing the secure lock screen or all enrolled
        // fingerprints turns the feature off without changing the stored preference.
        return PrefKeys.pinLockFingerprintEnabled.getValue() && isSetup();
    }

    @Override
    public boolean isSetup() {
        return hasSecureLockScreen() && hasEnrolledFingerprints();
    }

    @Override
    public Observable<AuthenticationEvent> authenticate() {
        LOGGER.debug("Fingerprint authenticate - start");
        // Before Android M the stream emits a single UNKNOWN error and completes without scanning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LOGGER.debug("Fingerprint authenticate - not M");
            return Observable.just(AuthenticationErrorEvent.UNKNOWN).cast(AuthenticationEvent.class);
        }
        return Observable
                .create(new ObservableOnSubscribe<AuthenticationEvent>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AuthenticationEvent> emitter) throws Exception {
                        // The crypto object is created for each subscription on the io thread. If
                        // creation throws, for example because the key was invalidated, the error
                        // goes to onErrorReturn below.
                        final FingerprintManagerCompat.CryptoObject cryptoObject = mCryptoObjectFactory.create(false);
                        final CancellationSignal cancellationSignal = mCryptoObjectFactory.createCancellationSignal();
                        // Disposing the subscription cancels the scan. The isCanceled check skips
                        // a second cancel when the signal has already fired.
                        emitter.setCancellable(new Cancellable() {
                            @Override
                            public void cancel() throws Exception {
                                if (!cancellationSignal.isCanceled()) {
                                    LOGGER.debug("Fingerprint authenticate - cancel");
                                    cancellationSignal.cancel();
                                }
                            }
                        });
                        // The start time lets the error callback tell an immediate lockout from
                        // one that came after real attempts.
                        final long startTime = System.currentTimeMillis();
                        LOGGER.debug("Fingerprint authenticate - initiate");
                        mFingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                            @TargetApi(23)
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationError " + errorCode + " " + errString);
                                // A lockout error within 200 ms of starting is reported as
                                // FAILED_TOO_OFTEN, and any other error becomes NOT_RECOGNIZED.
                                // For example, a lockout at 150 ms gives FAILED_TOO_OFTEN, while a
                                // lockout at 3000 ms gives NOT_RECOGNIZED.
                                boolean tooOften = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                                        && System.currentTimeMillis() - startTime < 200L;
                                emitter.onNext(tooOften ? AuthenticationErrorEvent.FAILED_TOO_OFTEN : AuthenticationErrorEvent.NOT_RECOGNIZED);
                                // An error ends the stream, so a new subscription is needed to
                                // scan again.
                                emitter.onComplete();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationFailed");
                                // A failed read and a help message both emit TRY_AGAIN and leave
                                // the stream open, because the scan continues. Only the error and
                                // success callbacks complete the stream.
                                emitter.onNext(AuthenticationErrorEvent.TRY_AGAIN);
                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationHelp " + helpMsgId + " " + helpString);
                                emitter.onNext(AuthenticationErrorEvent.TRY_AGAIN);
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationSucceeded");
                                // The success event carries the authenticated crypto object, so
                                // the subscriber can use its cipher.
                                emitter.onNext(new AuthenticationSuccessEvent(result.getCryptoObject()));
                                emitter.onComplete();
                            }
                        }, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Function<Throwable, AuthenticationEvent>() {
                    @SuppressLint("NewApi")
                    @Override
                    public AuthenticationEvent apply(Throwable throwable) throws Exception {
                        if (throwable instanceof KeyPermanentlyInvalidatedException) {
                            LOGGER.debug("Fingerprint authenticate - key permanently invalidated");
                            return AuthenticationErrorEvent.FINGERPRINT_RESET;
                        }
                        LOGGER.error("Fingerprint authenticate - could not create crypto object", throwable);
                        return AuthenticationErrorEvent.UNKNOWN;
                    }
                });
    }

    /**
     * The default factory loads the key from the Android keystore, or generates one, and wraps an
     * AES/CBC/PKCS7 cipher, initialized for encryption with that key, in a CryptoObject.
     */
    private static final CryptoObjectFactory DEFAULT_CRYPTO_OBJECT_FACTORY = new CryptoObjectFactory() {
        @TargetApi(23)
        @NonNull
        @Override
        public FingerprintManagerCompat.CryptoObject create(boolean forceCreate) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException,
                InvalidAlgorithmParameterException, IOException, NoSuchPaddingException, InvalidKeyException {

            SecretKey secretKey = null;
            // With forceCreate false, a failed read is only logged. Both a failed read and a
            // missing key leave secretKey null, and a new key is then generated.
            if (!forceCreate) {
                try {
                    secretKey = getExistingSecretKey();
                } catch (Exception e) {
                    LOGGER.debug("Couldn't get existing secret key");
                }
            }
            if (secretKey == null) {
                secretKey = createSecretKey();
            }

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // When the key has been permanently invalidated, cipher.init throws
            // KeyPermanentlyInvalidatedException, which authenticate turns into FINGERPRINT_RESET.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return new FingerprintManagerCompat.CryptoObject(cipher);
        }

        // Create a new secret key for the fingerprint authentication
        @TargetApi(23)
        private SecretKey createSecretKey() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, NoSuchProviderException,
                InvalidAlgorithmParameterException {
            // The key allows encryption and decryption with CBC and PKCS7 padding only, matching
            // the transformation in create, and can be used only after the user authenticates.
            KeyGenParameterSpec.Builder keyBuilder = new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // On API 24 and above, enrolling a new fingerprint invalidates the key, so the next
            // authenticate reports FINGERPRINT_RESET.
            if (SystemUtils.isApiLevel24Plus()) {
                keyBuilder.setInvalidatedByBiometricEnrollment(true);
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(keyBuilder.build());
            return keyGenerator.generateKey();
        }

        @TargetApi(23)
        private SecretKey getExistingSecretKey() throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException, UnrecoverableKeyException {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);

            // Before the keystore can be accessed, it  must be loaded
            keyStore.load(null);
            // getKey returns null when nothing is stored under the alias, which sends create on to
            // generate a key.
            return (SecretKey) keyStore.getKey(KEY_NAME, null);
        }

        @NonNull
        @Override
        public CancellationSignal createCancellationSignal() {
            // A fresh signal is returned on each call, because a CancellationSignal stays
            // cancelled once cancel has been called.
            return new CancellationSignal();
        }
    };

    /**
     * This is the seam the package-private constructor uses to replace keystore and cipher work in
     * tests.
     */
    interface CryptoObjectFactory {

        @NonNull
        FingerprintManagerCompat.CryptoObject create(boolean forceCreate) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException,
                InvalidAlgorithmParameterException, IOException, NoSuchPaddingException, InvalidKeyException;

        @NonNull
        CancellationSignal createCancellationSignal();
    }
}
