/*
 * Decides whether the PIN lock must be shown, and keeps the PIN and its settings in shared
 * preferences. Screens record when they were last active, and flows that briefly leave the app
 * store a one-off bonus; both go in a separate timeout preference file. isEnabled adds the
 * configured timeout and any allowed bonus to that last-active time, and reports the lock as
 * enabled only when the current time falls outside that window. The PIN is stored as a Base64
 * SHA-256 hash salted with a random secret, which setPin creates once and verifyPin reuses. A
 * static flag, set while the PIN screen runs, blocks unforced refreshes of the last-active time.
 */
package com.evernote.ui.pinlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SystemUtils;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import app.scan.ScannableIntentKt;
import com.evernote.R;

import logging2.TagLogger;

import encoding.Base64Util;

public class PinLockHelper {

    /**
     * Holds only static members, so no instance is ever created.
     */
    private PinLockHelper() {
    }

    protected static final TagLogger LOGGER = TagLogger.forClass(PinLockHelper.class);
    /**
     * Holds the last-active time and the bonus. The PIN, its secret and the timeout setting live
     * in the main preferences instead.
     */
    private static final String TIMEOUT_FILENAME = "pin_timeout_settings";

    public static final String PIN_BONUS = "PIN_BONUS";
    public static final String TIME_WHEN_BACKGROUNDED = "TIME_WHEN_BACKGROUNDED";

    /**
     * If the configured timeout is above this many milliseconds, the grace check returns false
     * outright, so the lock is shown.
     */
    private static final int MAX_TIMEOUT = 18000000; // 5 h

    private static final int DEFAULT_BONUS = 30000; // 30 s

    /**
     * Debug logging and stack traces are written only when the build is not restricted.
     */
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();

    public static final int MAX_INCORRECT_ATTEMPTS_ALLOWED = 5;

    /**
     * Each constant is a one-off extension of the lock timeout in milliseconds, granted before a
     * flow that leaves the app; for example, ANNOTATE_PDF gives 6 × 30000 = 180000 ms.
     */
    public enum PinLockBonus {
        FILE_ATTACH(DEFAULT_BONUS),
        SHARE_NOTE(DEFAULT_BONUS),
        START_DALTETRO(DEFAULT_BONUS),
        INSTALL_DALTETRO(DEFAULT_BONUS),
        ANNOTATE_IMAGE(6 * DEFAULT_BONUS),
        ANNOTATE_PDF(6 * DEFAULT_BONUS), // 3 minutes
        PROFILE_TAKE_PICTURE(4 * DEFAULT_BONUS),
        PROFILE_USE_PICTURE_FROM_GALLERY(4 * DEFAULT_BONUS),
        TSD_PURCHASE(10 * DEFAULT_BONUS),
        CAMERA_PROCESS(500), // 500 milliseconds
        SCREEN_ROTATION_WITH_RECREATE(500); // 500 milliseconds

        /**
         * Cached largest bonus; -1 means it has not been computed yet.
         */
        private static int sMaxBonus = -1;
        private final int bonusMs;
        PinLockBonus(int bonusMs) {
            this.bonusMs = bonusMs;
        }
        /**
         * Scans every constant once and caches the result, which with these values is TSD_PURCHASE
         * at 10 × 30000 = 300000 ms. The grace check ignores any stored bonus above this.
         */
        public static int maxBonus() {
            if (sMaxBonus != -1) {
                return sMaxBonus;
            }

            for (PinLockBonus bonus : PinLockBonus.values()) {
                int b = bonus.bonusValue();
                sMaxBonus = Math.max(sMaxBonus, b);
            }
            return sMaxBonus;
        }

        public int bonusValue() {
            return bonusMs;
        }
    }

    /**
     * Refreshes the time last active if the given {@link BetterFragmentActivity} is pin-lockable.
     *
     * @param fragmentActivity the activity to check
     */
    public static void refreshTimeAppLastActive(BetterFragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            LOGGER.error("refreshTimeAppLastActive - betterFragmentActivity is null; aborting");
            return;
        }

        refreshTimeLastActive(fragmentActivity.isPinLockable());
    }

    /**
     * Refreshes the time last active if the given {@link LockableActivity} is pin-lockable.
     *
     * @param lockableActivity the activity to check
     */
    public static void refreshTimeAppLastActive(LockableActivity lockableActivity) {
        if (lockableActivity == null) {
            LOGGER.error("refreshTimeAppLastActive - lockableActivity is null; aborting");
            return;
        }

        refreshTimeLastActive(lockableActivity.isPinLockable());
    }

    /**
     * True while the PIN screen is showing, so that its own lifecycle does not push back the
     * last-active time; while it is set, only a forced refresh writes.
     */
    private static boolean sPinLockActivityRunning = false;

    /**
     * Records whether PinLockActivity is running; while it is, the time last active
     * is only refreshed when forced.
     */
    public static void setPinLockActivityRunning(boolean isRunning) {
        if (PinLockHelper.DEBUG) {
            LOGGER.debug("setPinLockActivityRunning: running:" + isRunning + " from:\n" + SystemUtils.getStackTraceString(3));
        }
        sPinLockActivityRunning = isRunning;
    }

    /**
     * Unforced refresh, which is skipped while the PIN screen is running.
     */
    public static void refreshTimeLastActive(boolean isPinLockable) {
        refreshTimeLastActive(isPinLockable, false);
    }

    /**
     * Writes the current system time in millis as TIME_WHEN_BACKGROUNDED, unless the caller is not
     * pin-lockable, or PinLockActivity is running and the refresh is not forced.
     */
    public static void refreshTimeLastActive(boolean isPinLockable, boolean force) {

        if (!isPinLockable) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("refreshTimeLastActiveImpl - isPinLockable is false; not refreshing time last active");
            }
            return;
        }

        if (force && PinLockHelper.DEBUG) {
            LOGGER.warn("refreshTimeLastActive - forceRefresh is true!");
        }
        if (sPinLockActivityRunning && !force) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("refreshTimeLastActiveImpl - PinLockActivity is on the activity stack!");
            }
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (PinLockHelper.DEBUG) {
            LOGGER.debug("refreshTimeLastActiveImpl - writing System.currentTimeMillis() = " + currentTimeMillis);
        }

        // Overwrites the previous value, so the timeout window always counts from the latest
        // write.
        PreferenceStore.writeLongToFile(TIMEOUT_FILENAME, PinLockHelper.TIME_WHEN_BACKGROUNDED, currentTimeMillis);
    }

    /**
     * Stores the bonus and resets the last-active time to now, so the bonus counts from the start
     * of the outside flow. A second call replaces the earlier bonus rather than adding to it. A
     * null bonus is logged and ignored.
     */
    public static void addBonusGracePeriod(PinLockBonus pinLockBonus) {

        if (pinLockBonus == null) {
            LOGGER.error("addBonusGracePeriod - pinLockBonus is null; aborting");
            return;
        }

        if (PinLockHelper.DEBUG) {
            LOGGER.debug("addBonusGracePeriod - adding attach bonus for " + pinLockBonus.name() + " = " + pinLockBonus.bonusValue());
        }

        PreferenceStore.writeLongToFile(TIMEOUT_FILENAME, PinLockHelper.PIN_BONUS, pinLockBonus.bonusValue());

        PreferenceStore.writeLongToFile(TIMEOUT_FILENAME, PinLockHelper.TIME_WHEN_BACKGROUNDED, System.currentTimeMillis());
    }

    /**
     * Returns true when the current time is before last-active time + configured timeout + allowed
     * bonus. If withinTimeOut is true, the stored bonus is wiped on every check after being read;
     * if false, it is kept until the window has passed. A missing last-active time (-1) counts as
     * outside the window.
     */
    private synchronized static boolean isWithinGracePeriodOfBypassingPinLock(boolean withinTimeOut) {

        long lastBackgroundedTime = PreferenceStore.getLongFromFile(TIMEOUT_FILENAME, PinLockHelper.TIME_WHEN_BACKGROUNDED, -1L);

        if (lastBackgroundedTime == -1L) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is -1; returning false (outside grace period)");
            }
            return false;
        }

        long currentSystemTimeMillis = System.currentTimeMillis();

        // A last-active time later than now, such as after the clock is moved back, counts as
        // outside the window rather than widening it.
        if (currentSystemTimeMillis < lastBackgroundedTime) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is in the future; returning false (outside grace period)");
            }
            return false;
        }

        long timeoutWindow;

        // The timeout is stored as a string and parsed here, so a non-numeric value makes parseInt
        // throw NumberFormatException.
        String timeoutInSecondsString = PreferenceStore.getString2("PIN_TIMEOUT", null);
        if (timeoutInSecondsString != null) {
            timeoutWindow = Integer.parseInt(timeoutInSecondsString);
        } else {
            // integer resource holding the default PIN timeout
            timeoutWindow = Evernote.getAppContext().getResources().getInteger(R.integer.pin_lock_default_timeout);
        }

        if (timeoutWindow > MAX_TIMEOUT) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - timeoutWindow is greater than max allowable setting; returning false (outside grace period)");
            }
            return false;
        }

        // Example: last active at 1000000, timeout 60000 and bonus 30000 give 1090000, so a check
        // at 1080000 returns true and one at 1095000 returns false.
        long timeoutTime = lastBackgroundedTime + timeoutWindow;

        long bonus = getGracePeriod();

        if (bonus > 0) {

            // A bonus larger than any enum value is not added, and the plain timeout window still
            // applies.
            if (bonus > PinLockBonus.maxBonus()) {
                if (PinLockHelper.DEBUG) {
                    LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - " + PIN_BONUS + " = " + bonus + " is too high; ignoring it");
                }
            } else {

                if (PinLockHelper.DEBUG) {
                    LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - " + PIN_BONUS + " = " + bonus + " exists; adding to timeout time");
                }

                timeoutTime += bonus;
            }
        }

        // The bonus was already read into a local, so this check still counts it even though the
        // stored value is cleared here.
        if (withinTimeOut) {
            wipeGracePeriodIfExists();
        }

        if (PinLockHelper.DEBUG) {
            LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - currentSystemTimeMillis = "
                    + currentSystemTimeMillis + "; timeoutTime = " + timeoutTime);
        }

        if (currentSystemTimeMillis < timeoutTime) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - still within PIN bypass window; returning true (inside grace period)");
            }
            return true;
        } else {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - outside of PIN bypass window; returning false (outside grace period)");
            }
            // When wiping was deferred, the expired bonus is cleared here so that it cannot extend
            // a later window.
            if (!withinTimeOut && bonus > 0) {
                PreferenceStore.writeLongToFile(TIMEOUT_FILENAME, PIN_BONUS, 0L);
            }
            return false;
        }
    }

    /**
     * Returns 0 when no bonus is stored.
     */
    public static long getGracePeriod() {
        return PreferenceStore.getLongFromFile(TIMEOUT_FILENAME, PIN_BONUS, 0L);
    }

    public static void wipeGracePeriodIfExists() {
        if (PinLockHelper.DEBUG) {
            LOGGER.debug("We're back to the app. Checking if we have a grace period to wipe");
        }
        long gracePeriod = getGracePeriod();
        if (gracePeriod > 0) {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("Grace period found, wiping");
            }
            PreferenceStore.writeLongToFile(TIMEOUT_FILENAME, PinLockHelper.PIN_BONUS, 0L);
        } else {
            if (PinLockHelper.DEBUG) {
                LOGGER.debug("No grace period, nothing to wipe");
            }
        }
    }

    /**
     * Reads PIN_ENABLED from the main preferences, defaulting to false; setPin sets it and disable
     * clears it.
     */
    public static boolean isFeatureEnabled() {
        return PreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("PIN_ENABLED", false);
    }

    /**
     * Same as {@link #isEnabled(String, boolean)} with the pin timeout not bypassed.
     */
    public static boolean isEnabled(String caller) {
        return isEnabled(caller, false);
    }

    /**
     * When byPassPinTimeout is true, the lock is reported as enabled whenever the feature is on,
     * ignoring the grace window.
     */
    public static boolean isEnabled(String caller, boolean byPassPinTimeout) {
        return isEnabled(caller, byPassPinTimeout, true);
    }

    /**
     * Returns false when the feature is off and true when bypassing; otherwise it returns true
     * only outside the grace window. withinTimeOut is passed on to decide whether the bonus is
     * wiped during the check.
     */
    public static boolean isEnabled(String caller, boolean byPassPinTimeout, boolean withinTimeOut) {

        if (DEBUG) {
            LOGGER.info("isEnabled - caller = " + caller + "; bypassPinTimeout = " + byPassPinTimeout
                    + "; wipeGracePeriod = " + withinTimeOut);
        }

        if (!isFeatureEnabled()) {
            if (DEBUG) {
                LOGGER.info("isEnabled - PIN lock is not available for current service level OR turned off; returning false");
            }
            return false;
        }

        if (byPassPinTimeout) {
            if (DEBUG) {
                LOGGER.info("isEnabled - PIN lock is enabled and byPassPinTimeout is true; returning true (lock enabled)");
            }
            return true;
        }

        boolean withinPinGracePeriod = isWithinGracePeriodOfBypassingPinLock(withinTimeOut);

        boolean pinEnabled = !withinPinGracePeriod;
        if (DEBUG) {
            LOGGER.info("isEnabled - PIN lock is enabled; after grace period check, pinIsEnabled = " + pinEnabled);
        }
        return pinEnabled;
    }

    /**
     * Stores the value as a string under PIN_TIMEOUT, which the grace check parses and adds to a
     * millisecond timestamp. It then broadcasts a lock state change.
     */
    public static void setTimeOut(Context context, int minutes) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PIN_TIMEOUT", String.valueOf(minutes))
                .apply();

        ScannableIntentKt.sendScannableBroadcast(context, new Intent("com.obnevio.scannable.action.ACTION_PINLOCK_STATE_CHANGE"));
    }

    /**
     * Falls back to the integer resource default, as a string, when no value is stored.
     */
    public static String getTimeOut() {
        return PreferenceStore.getString2("PIN_TIMEOUT",
                String.valueOf(Evernote.getAppContext().getResources().getInteger(R.integer.pin_lock_default_timeout)));
    }

    /**
     * Turns the feature off, removes the stored hash and resets the timeout to the resource
     * default, then broadcasts the change. PIN_SECRET is left in place, so a later setPin reuses
     * the same salt.
     */
    public static void disable(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PIN_ENABLED", false);
        editor.putString("PIN", null);
        editor.putString("PIN_TIMEOUT", context.getResources().getInteger(R.integer.pin_lock_default_timeout) + "")
                .apply();

        ScannableIntentKt.sendScannableBroadcast(context, new Intent("com.obnevio.scannable.action.ACTION_PINLOCK_STATE_CHANGE"));
    }

    /**
     * True only when a non-empty hash string is stored.
     */
    public static boolean isPinSet(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        String pin = prefs.getString("PIN", null);

        return !TextUtils.isEmpty(pin);
    }

    /**
     * Hashes the entered PIN with the stored secret and compares the bytes with the decoded stored
     * hash. It returns false when no hash is stored or decoding fails. ByteBuffer.equals compares
     * the remaining contents, so arrays of different lengths never match.
     */
    public static boolean verifyPin(Context context, String password) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        String secret = prefs.getString("PIN_SECRET", null);

        byte[] hash = null;
        byte[] oldHash = null;
        try {
            String oldHashAsCharSequence = prefs.getString("PIN", null);
            if (oldHashAsCharSequence != null) {
                oldHash = Base64Util.decode(oldHashAsCharSequence);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.toString(), ex);
        }

        if (oldHash != null) { // a stored hash exists, so hash the entered pin
            hash = PreferenceStore.hashSha256(password, secret);
        }

        if (hash != null) {
            ByteBuffer newBuffer = ByteBuffer.wrap(hash);
            ByteBuffer oldBuffer = ByteBuffer.wrap(oldHash);
            if (newBuffer.equals(oldBuffer)) { // compared hashes and matched
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the salt from a random long only when none exists, then stores the Base64 hash and
     * enables the feature. If hashing returns null, only the secret is written and no broadcast is
     * sent.
     */
    public static void setPin(Context context, String password) {
        LOGGER.debug("setPin()");

        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String secret = prefs.getString("PIN_SECRET", null);
        if (secret == null) {
            secret = String.valueOf(new SecureRandom().nextLong());
        }
        editor.putString("PIN_SECRET", secret);

        byte[] hash = PreferenceStore.hashSha256(password, secret);
        if (hash != null) {
            editor.putBoolean("PIN_ENABLED", true)
                    .putString("PIN", Base64Util.encode(hash));

            ScannableIntentKt.sendScannableBroadcast(context, new Intent("com.obnevio.scannable.action.ACTION_PINLOCK_STATE_CHANGE"));
            LOGGER.debug("setPin() done");
        }
        editor.apply();
    }

    /**
     * Reads the PIN-pad locked flag written by setLockPinPad, defaulting to false.
     */
    public static boolean isPinPadLocked(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        return prefs.getBoolean("PINPAD_LOCKED", false);
    }

    public static void setLockPinPad(Context context, boolean lock) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        prefs.edit().putBoolean("PINPAD_LOCKED", lock).apply();
    }
}
