/*
 * Helpers for the c2t feature: track sends an analytics event under the category c2t, and
 * shouldShowC2t requires isC2tAccount plus an account type other than EN.
 */
package com.obnevio.c2t;

import app.common.support.AccountTypeResolver.AccountType;
import app.common.support.AccountTypeResolver;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;

public class C2tUtils {
    public static void track(String action, String label) {
        Tracker.trackEvent("c2t", action, label);
    }

    public static boolean shouldShowC2t() {
        return isC2tAccount() && AccountTypeResolver.INSTANCE.getAccountType() != AccountType.EN;
    }

    /**
     * Unrestricted accounts always pass; restricted ones pass only when the active account allows
     * c2t.
     */
    public static boolean isC2tAccount() {
        if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isC2tRestricted()) {
            return ServiceLocator.accountManager().getActiveOrDefault().isC2tAllowed();
        } else {
            return true;
        }
    }
}
