package com.evernote.util;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import dagger.MembersInjector;

public final class BiometricsMembersInjector implements MembersInjector<FeatureChecker> {
    /**
     * Assigns the field directly after construction, without a null check.
     */
    public static void injectPinLockCallback(FeatureChecker instance, BiometricsAuthenticator pinLockCallback) {
        instance.biometricAuth = pinLockCallback;
    }
}
