/*
 * Assigns the given BiometricsAuthenticator to a FeatureChecker's biometricAuth field, setting
 * that dependency from outside the instance.
 */
package com.evernote.util;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

public final class BiometricsMembersInjector {
    public static void injectPinLockCallback(FeatureChecker instance, BiometricsAuthenticator pinLockCallback) {
        instance.biometricAuth = pinLockCallback;
    }
}
