/*
 * Copies seven fields of a LandingActivity into a Bundle in save and back out in restore: four
 * booleans, one parcelable invite and two strings. Each field is stored under a key equal to its
 * name, and both methods go through one shared InjectionHelper. A key written by save must be the
 * same string that restore reads, or the saved value is not found.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class LandingActivity$$StateSaver<T extends LandingActivity> extends Injector.Object<T> {
    /**
     * Stays empty here, because every field below is stored with a typed put call rather than a
     * registered Bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.LandingActivity$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle source) {
        target.mHadSSOFailure = HELPER.getBoolean(source, "mHadSSOFailure");
        target.mTriedSmartLock = HELPER.getBoolean(source, "mTriedSmartLock");
        target.mAutofilledEmail = HELPER.getBoolean(source, "mAutofilledEmail");
        target.mHadPreviousRegistrationFailure = HELPER.getBoolean(source, "mHadPreviousRegistrationFailure");
        // The cast assumes the parcelable under this key was written by save from a
        // MessageInviteInfo.
        target.mInviteInfo = (MessageInviteInfo) HELPER.getParcelable(source, "mInviteInfo");
        target.mGoogleIdResult = HELPER.getString(source, "mGoogleIdResult");
        target.mUsedAccountEmails = HELPER.getString(source, "mUsedAccountEmails");
    }

    @Override
    public void save(T target, Bundle destination) {
        HELPER.putBoolean(destination, "mHadSSOFailure", target.mHadSSOFailure);
        HELPER.putBoolean(destination, "mTriedSmartLock", target.mTriedSmartLock);
        HELPER.putBoolean(destination, "mAutofilledEmail", target.mAutofilledEmail);
        HELPER.putBoolean(destination, "mHadPreviousRegistrationFailure", target.mHadPreviousRegistrationFailure);
        HELPER.putParcelable(destination, "mInviteInfo", target.mInviteInfo);
        HELPER.putString(destination, "mGoogleIdResult", target.mGoogleIdResult);
        HELPER.putString(destination, "mUsedAccountEmails", target.mUsedAccountEmails);
    }
}
