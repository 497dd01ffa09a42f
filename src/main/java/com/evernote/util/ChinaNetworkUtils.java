/*
 * Decides whether the app must hold back network data until the user agrees, and gives locale,
 * account and brand checks for China. Agreement is one boolean in the private "china_network"
 * preferences. shouldBlockDataUsage reads it first, then a test override, then device system
 * properties together with the referral code or system-app status. When nothing calls for
 * blocking, it stores the agreement, so later calls stop at the first check. Setting agreement to
 * true also asks the sync controller to refresh.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.ui.helper.BootstrapManager;
import app.config.AppConfig;
import logging2.TagLogger;
import app.net.http.AppSyncController;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChinaNetworkUtils {
    protected static final TagLogger LOGGER = TagLogger.forClass(ChinaNetworkUtils.class);
    protected static List<Locale> CHINESE_LOCALES;
    public static final List<String> CHINA_CARRIER_MODELS;

    static {
        // Matched by equals, so a locale such as zh_TW is not in this list; isChineseLocale
        // catches it by language instead.
        CHINESE_LOCALES = Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);

        // Referral codes that mark a China carrier build
        CHINA_CARRIER_MODELS = Arrays.asList(
            "samsungnote3-bn",
            "samtab101-bn",
            "samsungnote4-bn",
            "lg-g4",
            "lenovo-midh-an",
            "lenovo-tab-an"
        );
    }

    public static boolean hasUserAgreed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("china_network", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("user_agreed", false);
    }


    public static boolean isChineseLocale(Locale locale) {
        // The language check accepts any locale whose language is Chinese, whatever its country or
        // variant.
        return CHINESE_LOCALES.contains(locale) || locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * When no account is given, the bootstrap region decides.
     */
    public static boolean isChinaAccount(@Nullable Account2 account) {
        return account == null
                ? BootstrapManager.getInstance().isChina()
                : account.getAccountInfo().isChinaProfile();
    }

    public static String getBrandName(Account2 account) {
        // The literal is returned as given for China accounts; every other account, and a null
        // account in a non-China bootstrap region, gets the Latin name.
        return isChinaAccount(account) ? "\u5370\u8c61\u7b14\u8bb0" : "Evernote";
    }

    public static boolean isChinaDevice() {
        // True if any one of the three system properties marks the device as China-market.
        return isCscChina() || isTargetCountryCn() || isLenovoPrcRegion();
    }

    public static boolean isTargetCountryCn() {
        String targetCountry = SystemUtils.getSystemProperty("ro.build.target_country");
        // A missing property gives false, because equalsIgnoreCase on a literal accepts null.
        return "CN".equalsIgnoreCase(targetCountry);
    }

    public static boolean isLenovoPrcRegion() {
        String vendorProp = SystemUtils.getSystemProperty("ro.lenovo.region");
        return "prc".equalsIgnoreCase(vendorProp);
    }

    /**
     * Exact, case-sensitive match against the referral list; a system-installed app also counts,
     * even with no referral code.
     */
    public static boolean isInChinaCarrierList(Context context) {
        String referralCode = AppConfig.getInstance(context).getReferralCode();
        if (referralCode != null) {
            if (CHINA_CARRIER_MODELS.contains(referralCode)) {
                return true;
            }
        }

        return SystemUtils.isSystemApp(context);
    }

    public static boolean isCscChina() {
        String cscCountryIso = SystemUtils.getSystemProperty("ro.csc.countryiso_code");
        return "CN".equalsIgnoreCase(cscCountryIso);
    }

    public static boolean shouldBlockDataUsage(Context context) {

        // A stored agreement wins over every later check, including the test override.
        if (hasUserAgreed(context) ) {
            return false;
        }

        // Special overrides for internal testing
        if (PrefKeys.TestPrefKeys.askForBlockDataUsage.getValue()) {
            LOGGER.warn("needToBlockDataUsage - internal only override - ASK_FOR_BLOCK_DATA_USAGE is true; returning true");
            return true;
        }

        // Both must hold: a China-market device and a listed referral code or system install.
        // Blocking is not stored, so it is checked again on each call.
        if (isChinaDevice() && isInChinaCarrierList(context)) {
            int uid = android.os.Process.myUid();
            LOGGER.debug("needToBlockDataUsage - received : " + TrafficStats.getUidRxBytes(uid) + " bytes, sent : " + TrafficStats.getUidTxBytes(uid) + " bytes.");
            return true;
        }

        // Not blocking is recorded as agreement, so this device skips every later check.
        acceptChinaNetwork(context);

        return false;
    }

    public static void acceptChinaNetwork(Context context) {
        setChinaNetworkAgreed(context, true);
    }

    public static void setChinaNetworkAgreed(Context context, boolean accepted) {
        // apply() writes asynchronously; a read right after sees the new value, because
        // SharedPreferences updates its in-memory copy at once.
        context.getSharedPreferences("china_network", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(
                        "user_agreed", accepted)
                .apply();

        // Only granting agreement triggers a sync refresh; revoking it does not.
        if (accepted) {
            AppSyncController.getInstance().refreshSync();
        }
    }
}
