/*
 * Works out the locale the app should use and answers language and region questions about it.
 * getCurrentLocale uses a test-preference override in debug and internal builds, and falls back to
 * the system default otherwise or when no override maps. The isEnglish, isChinese, isJapanese and
 * isChineseMainland checks all go through getCurrentLocale, so the override changes them as well.
 */
package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.PrefKeys.TestPrefKeys;

import java.util.Locale;

import logging2.TagLogger;

public class LocaleUtil {

    protected static final TagLogger LOG = TagLogger.forClass(LocaleUtil.class);

    public static Locale getCurrentLocale() {
        Locale result = getLocaleFromSetting();
        return result == null ? Locale.getDefault() : result;
    }

    @Nullable
    public static Locale getLocaleFromSetting() {

        // Other builds never read the preference. It is parsed as an integer, so non-numeric text
        // throws NumberFormatException. Values 0 to 5 map to fixed locales; anything else returns
        // null.
        if(ServiceLocator.features().isDebugBuild() || ServiceLocator.features().isInternalBuild()) {
            switch (Integer.parseInt(TestPrefKeys.overrideLocale.getValue())) {
                case 0:
                    return Locale.US;
                case 1:
                    return Locale.JAPAN;
                case 2:
                    return Locale.KOREA;
                case 3:
                    return Locale.TAIWAN;
                case 4:
                    return Locale.SIMPLIFIED_CHINESE;
                case 5:
                    // No Locale constant exists for this language and country pair, so it is built
                    // directly.
                    return new Locale("en", "IN");
                default:
                    break;
            }
        }

        return null;
    }

    public static boolean isEnglish() {
        return getCurrentLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    public static boolean isChinese() {
        Locale currentLocale = getCurrentLocale();
        /**
         * <pre>
         * Locale.CHINESE != Locale.TRADITIONAL_CHINESE
         * Locale.CHINA  == Locale.SIMPLIFIED_CHINESE
         * Locale.TAIWAN == Locale.TRADITIONAL_CHINESE
         * </pre>
         */
        return (currentLocale.equals(Locale.CHINESE)
                || currentLocale.equals(Locale.SIMPLIFIED_CHINESE)
                || currentLocale.equals(Locale.TRADITIONAL_CHINESE)
                || currentLocale.getLanguage().equals(Locale.CHINESE.getLanguage()));
        //We don't compare Country here.
    }

    public static boolean isJapanese() {
        Locale currentLocale = getCurrentLocale();
        // Equality against these two constants means only ja or ja_JP match. A ja locale with any
        // other country returns false.
        return (currentLocale.equals(Locale.JAPAN) || currentLocale.equals(Locale.JAPANESE));

    }

    /**
     * Indicates whether the locale is Chinese with the country CN.
     *
     * @return true if the locale is Chinese in Mainland China. False in other cases.
     */
    public static boolean isChineseMainland() {
        Locale currentLocale = getCurrentLocale();
        // The country is compared in lower case. Example: zh_CN is true, while en_CN fails the
        // language checks and returns false.
        return currentLocale.getCountry().toLowerCase().equals("cn") && (
                currentLocale.equals(Locale.CHINESE) ||
                currentLocale.equals(Locale.SIMPLIFIED_CHINESE) ||
                //given country is CN, we only compare the language here
                currentLocale.getLanguage().equals(Locale.CHINESE.getLanguage()));
    }
}
