package com.evernote.client;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.help.ElapsedTimer;
import com.evernote.util.ServiceLocator;
import api.auth.UserStoreClient;
import logging2.TagLogger;

import java.util.concurrent.TimeUnit;

/**
 * Checks with the server whether this client version is still supported.
 */
public class ClientVersionChecker {
    protected static final TagLogger LOG = TagLogger.forClass(ClientVersionChecker.class);

    public static class UnsupportedClientVersionException extends Exception {
        public UnsupportedClientVersionException(String pwned) {
            super("Client version " + pwned + " not supported.");
        }
    }

    private static ElapsedTimer versionCheckThrottle = new ElapsedTimer(TimeUnit.DAYS.toMillis(1));

    private static boolean lastVersionSupported = true;

    /**
     * checks version info from the server if version isn't supported throw the
     * exception. this does network access, so be careful where you call it.
     */
    public static void checkForUnsupportedVersion(UserStoreClient userStore, final String clientName)
            throws UnsupportedClientVersionException {
        // Calls within a day of the last check return without network access and without throwing,
        // even if the last result was unsupported.
        if (versionCheckThrottle.isExpired()) {
            LOG.debug("checkForUnsupportedVersion - checking version");
            boolean versionSupported = true;
            Exception ex = null;
            try {
                LOG.debug("checkForUnsupportedVersion - version = 1.28");
                versionSupported = isVersionSupported(userStore, clientName);
            } catch (Exception e) {
                LOG.error("checkForUnsupportedVersion - exception thrown: ", e);
                ex = e;
                // A failed check counts as supported, so a network error never blocks the client.
                // The throttle is still marked in finally, so the next attempt waits a day.
                versionSupported = true;
            } finally {
                versionCheckThrottle.markNow();
                LOG.debug("checkForUnsupportedVersion - versionSupported = " + versionSupported);
            }
            lastVersionSupported = versionSupported;
            if (!versionSupported) {
                // ex is only set when versionSupported is true, so the message here is always
                // "Client version  not supported."
                throw new UnsupportedClientVersionException(ex != null ? ex.getMessage() : "");
            }
        }
    }

    private static boolean isVersionSupported(UserStoreClient userStore, String clientName) throws com.evernote.thrift.TException {
        // The forced-unsupported test settings apply only to debug builds that are not restricted.
        if (!Evernote.isRestrictedBuild() && ServiceLocator.features().isDebugBuild()) {
            // make the version "unsupported" if you're logged in when you check the version
            if (ServiceLocator.accountManager().hasActiveAccount()
                    && PrefKeys.TestPrefKeys.forceUnsupportedVersionAfterLogin.getValue()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false");
                return false;
            }

            // make the version "unsupported" whenever you check
            if (PrefKeys.TestPrefKeys.forceUnsupportedVersionBeforeLogin.getValue()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false");
                return false;
            }
        }

        return userStore.checkVersion(clientName, (short) 1, (short) 28);
    }

    /**
     * forces an update as if the 1-day timer had expired. leaves
     * lastVersionSupported as is and will go ahead and assume it hasn't
     * changed until the new value returns.
     */
    public static void forceRefreshStatus() {
        // Restricted builds leave the throttle untouched.
        if (Evernote.isRestrictedBuild()) {
            LOG.debug("forceRefreshStatus - called on public build; aborting");
            return;
        } else {
            LOG.debug("forceRefreshStatus - resetting and refreshing");
        }
        // Resetting the throttle makes the next checkForUnsupportedVersion call query the server
        // again.
        versionCheckThrottle.reset();

        BootstrapSession client = new BootstrapSession();
        client.checkConnection();
    }

    /**
     * does the last known good version work?
     * @return true if yes
     */
    public static boolean wasLastVersionSupported() {
        LOG.debug("lastSupportedResult - returning " + lastVersionSupported);
        return lastVersionSupported;
    }
}
