/*
 * Gathers the app's web URL helpers: builders that append fixed paths to a caller-supplied host or
 * web prefix, predicates that test a URL for a fixed substring, and the set of hosts treated as
 * trusted. Every is...Url predicate returns false for null and matches its substring anywhere in
 * the URL, not by host or path. getTrustedHosts merges base hosts with hosts read from every
 * account and the selected bootstrap profile. It keeps the result in static fields that are reused
 * only while an account is active. formatLegalText and the scannable legal builders read account
 * and bootstrap state through ServiceLocator and BootstrapManager, so they depend on that state
 * being in place.
 */
package com.evernote.constants;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.client.AccountInfoNullException;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.auth.BootstrapProfile;
import api.auth.BootstrapSettings;
import config.ConfigManager;
import logging2.TagLogger;

public class ServiceUrls {

    protected static final TagLogger LOGGER = TagLogger.forClass(ServiceUrls.class);

    /**
     * Holds the referral code from the release properties, read once when the class loads;
     * registrationUrl sends it as the code parameter. The serviceHost parameters of the builders
     * below shadow it inside those methods.
     */
    public static final String serviceHost = ServiceLocator.releaseProperties().getReferralCode();

    /**
     * Base hosts copied into every rebuilt trusted set; the set is unmodifiable, so the
     * per-account additions go into the copies and never into this set.
     */
    private static final Set<String> TRUSTED_HOSTS = Collections.unmodifiableSet(new HashSet<String>() {{
        add("notes.example");
        add("stage.notes.example");
        add("sandbox.notes.example");
        add("app.preprod.notes.example");
        add("www.notes-cn.example");
        add("stage-www.notes-cn.example");
        add("app.notes-cn.example");
        add("stage.notes-cn.example");
    }});
    /**
     * Last set built by getTrustedHosts while an account was active, paired with the account list
     * it came from; getTrustedHosts writes both together and is their only reader.
     */
    private static Set<String> trustedHostsCache;
    private static List<Account2> trustedHostsAccounts;

    public static Boolean isPointsUrl(final String url) {
        return url != null && url.contains("Points.action");
    }

    public static boolean isPostitUrl(String url) {
        return url != null && url.contains("postit");
    }

    public static boolean isPrivacyUrl(String url) {
        return url != null && url.contains("/privacy");
    }

    public static boolean isSettingsUrl(String url) {
        return url != null && url.contains("/Settings.action");
    }

    public static boolean isFxUrl(String url) {
        return url != null && url.contains("app.notes-cn.example/fx");
    }

    public static boolean isRegistrationUrl(String url) {
        return url != null && url.contains("Registration.action");
    }

    public static boolean isSupportLoginUrl(String url) {
        return url != null && url.contains("SupportLogin.action");
    }
    public static boolean isScannableLegalUrl(String url) {
        return url != null && url.contains("legal/tos/scannable/");
    }

    /**
     * A URI without a host yields null, and getTrustedHosts removes null before returning any set,
     * so such a URI is never trusted.
     */
    public static boolean isTrustedUri(@NonNull Uri uri) {
        return isTrustedHost(uri.getHost());
    }

    public static boolean isTrustedHost(String host) {
        return getTrustedHosts().contains(host);
    }

    public static boolean isTwoStepHelpUrl(String url) {
        return url != null && url.contains("TwoStepHelp.action");
    }

    public static boolean isCheckoutUrl(String url) {
        // QuotaCheckout.action also contains Checkout.action, so it is excluded explicitly: a URL
        // ending in QuotaCheckout.action gives false, while one containing Checkout.action or
        // subscriptions gives true.
        return url != null && (url.contains("Checkout.action") || url.contains("subscriptions")) && !url.contains("QuotaCheckout.action");
    }

    public static boolean isUsageSurveyUrl(String url) {
        return url != null && url.contains("UsageSurvey.action");
    }

    public static boolean isSupportArticleUrl(String url) {
        return url != null && url.contains("contact/support/kb/#!/article/89416158");
    }

    public static boolean isEmailVerificationUrl(String url) {
        return url != null && url.contains("EmailVerification.action");
    }

    public static String amazonSkuUrl(String serviceHost) {
        return serviceHost + "/download/amazon/commerce/PremiumCommerceSku.json";
    }

    public static String businessSetupUrl(String serviceHost) {
        // The layout value comes from getDeviceType, so the same host yields different URLs on
        // tablets and phones.
        return serviceHost + "/business/BusinessSimpleSetupStart.action?layout=" + getDeviceType();
    }

    public static String changeEmailUrl(String serviceHost) {
        return serviceHost + "/secure/ChangeEmail.action";
    }

    public static boolean isTspMinimalSetupCompleteUrl(String url) {
        return url != null && url.contains("evernote://business/tsp-minimal-setup-complete");
    }

    public static boolean isTspSetupCompleteUrl(String url) {
        return url != null && url.contains("evernote://business/tsp-setup-complete");
    }

    public static boolean isBusinessSetupUrl(String url) {
        return url != null && url.contains("business/BusinessSimpleSetupStart.action");
    }

    public static boolean isChangeEmailUrl(String url) {
        return url != null && url.contains("secure/ChangeEmail.action");
    }

    /**
     * Builds host/commerce/catalog with one sku parameter per entry, each mapped through
     * BillingUtil.getWebBillingItemCode; an empty array gives no sku parameters. With skus {a, b}
     * the result is host/commerce/catalog?sku=A&sku=B, where A and B are the mapped codes. With a
     * token, that whole URL becomes the targetUrl parameter of host/setAuthToken?auth=token.
     */
    public static String buildCatalogUrl(String host, String[] skus, String authToken) {
        Uri.Builder builder = Uri.parse(host + "/commerce/catalog").buildUpon();

        for (String sku : skus) {
            builder.appendQueryParameter("sku", BillingUtil.getWebBillingItemCode(sku));
        }

        // appendQueryParameter percent-encodes the catalog URL, so its own ? and & stay inside the
        // targetUrl value and are not read as parameters of the outer URL.
        if (authToken != null) {
            return Uri.parse(host).buildUpon().appendPath("setAuthToken").appendQueryParameter("auth", authToken)
                    .appendQueryParameter("targetUrl", builder.toString()).toString();
        } else {
            return builder.toString();
        }
    }

    public static boolean isContextSettingsUrl(String url) {
        return url != null && url.contains("/ContextSettings.action");
    }

    public static String contextSettingsUrl(String serviceHost) {
        return serviceHost + "/ContextSettings.action";
    }

    /** The account settings page under the account's web prefix. */
    public static String getAccountUrl(String webPrefix) {
        return webPrefix + "/Settings.action";
    }

    public static String formatLegalTextDefault(String scannable, String pump) {
        return formatLegalText(scannable, pump, true);
    }

    /**
     * userAccountSettings picks the link base: the selected bootstrap profile's marketing URL, or
     * the landing_disclaimer_url config value with a built-in fallback. Without a selected
     * profile, the first case returns an empty string instead of a partial text.
     */
    public static String formatLegalText(String scannable, String pump, boolean userAccountSettings) {
        String marketingUrl;
        if (userAccountSettings) {
            if (BootstrapManager.getInstance().getSelectedProfile() == null) {
                return "";
            }

            marketingUrl = BootstrapManager.getInstance().getSelectedProfile().getSettings().getMarketingUrl();
        } else {
            marketingUrl = ConfigManager.getInstance().getValue("landing_disclaimer_url", "https://www.notes-cn.example");
        }
        // Only the opening anchor tags are built here; the closing tags are passed as separate
        // format arguments.
        String scannableLink = "<a href=\"" + scannableTermsUrl(marketingUrl) + "\">";
        String pumpLink = "<a href=\"" + privacyUrl(marketingUrl) + "\">";

        // The argument order depends on pump. Without it, the four arguments are terms-open,
        // close, privacy-open, close. With it, pump comes first and those four follow, so the
        // template must use matching positions.
        if (pump == null) {
            return String.format(scannable, scannableLink, "</a>", pumpLink, "</a>");
        } else {
            return String.format(scannable, pump, scannableLink, "</a>", pumpLink, "</a>");
        }

    }

    public static String premiumSkuDownloadUrl(String url) {
        return url + "/download/android/commerce/PremiumCommerceSku.json";
    }

    public static String getDeviceType() {
        return ScreenUtil.isTablet2() ? "android_tablet" : "android_phone";
    }

    public static String privacyUrl(String serviceHost) {
        return serviceHost + "/privacy/";
    }

    public static String registrationUrl(String serviceHost) {
        // The parameter shadows the static field, so the class-qualified name is needed to append
        // the referral code and not the host.
        return serviceHost + "/Registration.action?code=" + ServiceUrls.serviceHost;
    }

    /**
     * Uses the given host when no account is active or the active account has a China profile;
     * otherwise it returns a fixed terms address.
     */
    public static String scannableTermsUrl(String serviceHost) {
        if(!ServiceLocator.accountManager().hasActiveAccount() || ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()) {
            return serviceHost + "/legal/tos/scannable/";
        } else {
            return "https://www.notes-cn.example/en/legal/tos/";
        }
    }

    /**
     * Same account test as scannableTermsUrl, choosing between a host-based privacy path and a
     * fixed address.
     */
    public static String scannableLegalPrivacyUrl(String serviceHost) {
        if(!ServiceLocator.accountManager().hasActiveAccount() || ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()) {
            return serviceHost + "/legal-privacy/scannable/";
        } else {
            return "https://www.notes-cn.example/en/legal-privacy/";
        }
    }



    /**
     * A stored set is reused only while logged in and only for the accounts it was built from, and a
     * set is stored only while logged in. While logged out, the set is rebuilt on every call from
     * the base hosts, every account's URLs and the selected bootstrap profile.
     */
    public static Set<String> getTrustedHosts() {
        // The account list is fetched on every call, even when the stored set is returned, because
        // it is the key that decides reuse.
        List<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            // The stored set is returned only if the current account list equals the one it was
            // built from. While logged in, a change to the selected bootstrap profile alone does
            // not rebuild it.
            if (trustedHostsCache != null && accounts.equals(trustedHostsAccounts)) {
                return trustedHostsCache;
            }
        }

        Set<String> hostsToParse = new HashSet<>();
        // Copying means additions never touch the unmodifiable base set.
        Set<String> trustedHosts = new HashSet<>(TRUSTED_HOSTS);

        for (Account2 a : accounts) {
            final AppAccountInfo accountInfo = a.getAccountInfo();
            // Service hosts go in as given, without parsing; the other URLs are reduced to their
            // host part in the loop below.
            trustedHosts.add(accountInfo.getServiceHost());
            hostsToParse.add(accountInfo.getMarketingUrl());
            hostsToParse.add(accountInfo.getAnnouncementsUrl());
            hostsToParse.add(accountInfo.getCardscanUrl());
            hostsToParse.add(accountInfo.getMessageStoreUrl());
            hostsToParse.add(accountInfo.getNoteStoreUrl());
            hostsToParse.add(accountInfo.getSupportUrl());
            hostsToParse.add(accountInfo.getUtilityApiUrl());
            hostsToParse.add(accountInfo.getUserStoreUrl());
            hostsToParse.add(accountInfo.getWebSocketUrl());
        }

        final BootstrapProfile bootstrapProfile = BootstrapManager.getInstance().getSelectedProfile();
        if (bootstrapProfile != null && bootstrapProfile.getSettings() != null) {
            final BootstrapSettings bootstrapSettings = bootstrapProfile.getSettings();

            trustedHosts.add(bootstrapSettings.getServiceHost());
            hostsToParse.add(bootstrapSettings.getMarketingUrl());
            hostsToParse.add(bootstrapSettings.getSupportUrl());
            hostsToParse.add(bootstrapSettings.getCardscanUrl());
            hostsToParse.add(bootstrapSettings.getAccountEmailDomain());
        }

        // These two help pages are always parsed in, so their host is trusted whatever the
        // accounts hold.
        hostsToParse.add("https://help.notes.example/hc/articles/209129077?layout=tight");
        hostsToParse.add("https://help.notes.example/hc/articles/209126867?layout=tight");

        for (String host : hostsToParse) {
            try {
                // A failure for one entry is logged and skipped, so the remaining entries still
                // contribute.
                Uri parsedHost = Uri.parse(host);
                trustedHosts.add(parsedHost.getHost());
            } catch (Exception e) {
                LOGGER.warn("Couldn't parse trustedUrl: " + host);
            }
        }

        // Drops null, which a null service host or a parsed string without a host part adds, so
        // isTrustedHost(null) stays false.
        trustedHosts.remove(null);

        // The set is stored only while logged in, with the list object itself as the key, so the
        // next logged-in call with an equal list reuses this set.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            trustedHostsCache = trustedHosts;
            trustedHostsAccounts = accounts;
        }

        return trustedHosts;
    }

    public static String twoStepHelpUrl(String serviceHost) {
        return serviceHost + "/TwoStepHelp.action";
    }

    public static Uri subscriptionsUri(Account2 a) throws AccountInfoNullException {
        // appendEncodedPath adds subscriptions under the account's web prefix, and the layout
        // parameter marks tablet or phone.
        return Uri.parse(a.getAccountInfo().getWebPrefixUrl()).buildUpon().appendEncodedPath("subscriptions").appendQueryParameter("layout", getDeviceType()).build();
    }

    public static String supportArticleUrl(String serviceHost) {
        return serviceHost + "/contact/support/kb/#!/article/89416158";
    }

    public static boolean isMarketCheckoutUrl(String url) {
        return url != null && url.contains("market/checkout");
    }

    public static boolean isRegistrationOrPhoneUrl(String url) {
        // True for either the registration page or the phone-number management pages.
        return url != null && (url.contains("registration/index.html") || url.contains("phonenumber-management"));
    }

    public static boolean isMoleskineUrl(String url) {
        // Matches moleskine anywhere in the URL, including in query strings.
        return url != null && url.contains("moleskine");
    }

    public static boolean isOauthUrl(String url) {
        // Matches oauth anywhere in the URL, so hosts, paths or parameters containing it all
        // match.
        return url != null && url.contains("oauth");
    }
}
