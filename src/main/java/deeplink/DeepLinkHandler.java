package deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.promo.NewUserPromoActivity;
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.TransparentBillingActivity;
import com.evernote.billing.WebBilling;
import com.evernote.client.Account2;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ChannelUpdater;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.UrlUtils;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.login.LoginHelper;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.scannable.MagicMineActivity;
import com.obnevio.scannable.MagicProfileActivity;
import com.obnevio.scannable.MagicSettingsActivity;
import com.obnevio.scannable.ScannerFilesActivity;
import com.obnevio.scanner.discount.ScannerDiscountOfferActivity;
import com.obnevio.scanner.equityV2.MoreEquityActivityV2;
import com.obnevio.garrevik.GarreVikActivity;
import com.obnevio.wallet.TranscriptionsPaymentActivity;
import com.obnevio.wallet.WalletOrderHistoryActivity;
import com.obnevio.wallet.WalletRechargeActivity;

import app.analytics.Placement;
import app.billing2.CommerceService;
import app.comm.CommEngineManager;
import app.notes.nav.CeNavigation;
import app.purchase.PurchaseIntents;
import account2.ServiceLevel;
import config.ConfigManager;
import logging2.TagLogger;
import scannable.access.ScannerActions;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DeepLinkHandler {

    /**
     * Single class-wide logger used by every static method below; it is the only static state the
     * class holds.
     */
    protected static final TagLogger logger = TagLogger.forClass(DeepLinkHandler.class);

    /**
     * Result of getActionForLink; isActionLink treats UNKNOWN_ACTION as "not an action link" and
     * every other value as one.
     */
    public enum LinkAction {
        FINISH_ACTIVITY,
        LOG_OUT,
        START_PURCHASE,
        UNKNOWN_ACTION
    }

    public enum Flavor {
        COMM,
        GNOME,
        OEM
    }

    @NonNull
    public static LinkAction getActionForLink(@NonNull final String url,
                                              @Nullable final BillingFragmentInterface billingFragment,
                                              @Nullable final CommerceService commerceService,
                                              @NonNull final Flavor flavor) {
        // The plain close link is checked before the flavor, so it finishes the activity for every
        // flavor.
        if (url.startsWith("scannable://close")) {
            return LinkAction.FINISH_ACTIVITY;
        } else if (Flavor.GNOME.equals(flavor)) {
            // Choice-screen links are only recognized for GNOME; for COMM and OEM they fall
            // through to UNKNOWN_ACTION.
            if (url.startsWith("scannable://choice/close")) {
                return LinkAction.FINISH_ACTIVITY;
            } else if (url.startsWith("scannable://choice/logout")) {
                return LinkAction.LOG_OUT;
            } else if (url.startsWith("scannable://choice/purchase")) {
                // First purchase attempt: a SKU derived from the serviceLevel and
                // subscriptionPeriod params, which only counts with Google billing.
                final String purchaseSku = getInternalSkuForPurchaseFromUrl(url);
                if (!TextUtils.isEmpty(purchaseSku)) {
                    // The fragment type and the commerceService must both point to Google; a SKU
                    // with any other billing is only logged, and the itemCode check below still
                    // runs.
                    if (billingFragment instanceof GoogleBillingFragment && CommerceService.GOOGLE.equals(commerceService)) {
                        logger.debug("getActionForLink - returning START_PURCHASE for GOOGLE");
                        return LinkAction.START_PURCHASE;
                    } else {
                        logger.warn("getActionForLink - found purchaseSku but not GOOGLE billing");
                    }
                }
                final String itemCode = getItemCodeFromUrl(url);
                if (!TextUtils.isEmpty(itemCode)) {
                    if (billingFragment instanceof WebBilling && CommerceService.WEB.equals(commerceService)) {
                        logger.debug("getActionForLink - returning START_PURCHASE for WEB");
                        return LinkAction.START_PURCHASE;
                    } else {
                        logger.warn("getActionForLink - found itemCode but not WEB billing");
                    }
                }
            }
        }
        // Reached by any unmatched prefix, any non-GNOME choice link, or a purchase link that
        // neither billing check accepts.
        return LinkAction.UNKNOWN_ACTION;
    }

    /**
     * Given a {@link Uri} string, returns an {@link Intent} that can start the desired activity,
     * or null if the input string is unrecognized.
     *
     * @param account       Input account which will be passed to activities which require it.
     * @param context       Context used to create the Intent
     * @param inputDeepLink Input string which is parsed for keywords and query parameters to fire different intents.
     * @return Intent to launch in question.
     */
    @Nullable
    public static Intent getIntentForDeepLink(final Account2 account, final Context context, @NonNull final String inputDeepLink) {
        if (inputDeepLink.startsWith("scannable://commeng/purchase")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            // itemCode is required; without it the branch only logs and returns null.
            if (queryParams.containsKey("itemCode")) {
                return TransparentBillingActivity.createIntent(context, queryParams.get("itemCode"), null);
            } else {
                logger.error("No itemCode found when handling CE_CHECKOUT");
            }
            return null;
        } else if (inputDeepLink.startsWith("scannable://upgradeToProfessional") ||
                inputDeepLink.startsWith("scannable://upgradeToPremium") ||
                inputDeepLink.startsWith("scannable://upgradeToPlus")) {
            Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            // The tier starts at PLUS and is raised by the prefix; account must be non-null here
            // because getAccountInfo is dereferenced.
            ServiceLevel defaultTierCarouselTier = ServiceLevel.PLUS;

            if (inputDeepLink.startsWith("scannable://upgradeToProfessional")) {
                defaultTierCarouselTier = ServiceLevel.PRO;
            } else if (inputDeepLink.startsWith("scannable://upgradeToPremium")) {
                defaultTierCarouselTier = ServiceLevel.PREMIUM;
            }

            if (defaultTierCarouselTier == ServiceLevel.PRO && !account.getAccountInfo().isProTierAvailable()) {
                defaultTierCarouselTier = ServiceLevel.PREMIUM;
            }

            if (queryParams.containsKey("offerCode")) {
                final String offerCode = queryParams.get("offerCode");

                // Accounts with the pro tier available get the opaque variant of the carousel
                // intent; all others get newIntent with the same arguments.
                if (account.getAccountInfo().isProTierAvailable()) {
                    return NewTierCarouselActivity.newOpaqueIntent(
                            account,
                            context,
                            true,
                            defaultTierCarouselTier,
                            offerCode
                    );
                }

                return NewTierCarouselActivity.newIntent(
                        account,
                        context,
                        true,
                        defaultTierCarouselTier,
                        offerCode
                );
            } else {
                logger.warn("getIntentForDeepLink - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param");
                // Without an offerCode param, the same two intents are built with the fixed offer
                // code "engine".
                if (account.getAccountInfo().isProTierAvailable()) {
                    return NewTierCarouselActivity.newOpaqueIntent(
                            account,
                            context,
                            true,
                            defaultTierCarouselTier,
                            "engine"
                    );
                }

                return NewTierCarouselActivity.newIntent(
                        account,
                        context,
                        true,
                        defaultTierCarouselTier,
                        "engine"
                );
            }
        } else if (inputDeepLink.startsWith("scannable://openWebActivity")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            // The url query param becomes the WebActivity target; isDeepLink accepts this prefix
            // only when UrlUtils finds that param to be a valid URL.
            final Intent intent = WebActivity.createCookieHeaderIntent(context,
                    Uri.parse(queryParams.get("url")), true, true);

            // title is optional; when present it is passed as "title_extra".
            if (queryParams.containsKey("title")) {
                intent.putExtra("title_extra", queryParams.get("title"));
            }

            return intent;
        } else if (inputDeepLink.startsWith("scannable://upgradeViaWebActivity")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            final String itemCode = queryParams.get("itemCode");
            final String offerCode = queryParams.get("offerCode");

            // There are three cases: both itemCode and offerCode non-empty uses the offer intent
            // with both; offerCode alone calls createUpgradeIntentWithItem with the offer code; no
            // params, or itemCode alone, gives the plain upgrade intent.
            if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntentWithOffer(account, context, itemCode, offerCode);
            } else if (!TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntentWithItem(account, context, offerCode);
            } else {
                return WebActivity.createUpgradeIntent(account, context);
            }
        } else if (inputDeepLink.startsWith("scannable://newNote")) {
            // Implicit action intent with no component set, so Android resolves the target by the
            // action string.
            return new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE");
        } else if (inputDeepLink.startsWith("scannable://camera")) {
            // Camera links count as deep links in isDeepLink but produce no intent here.
            return null;
        } else if (inputDeepLink.startsWith("scannable://home")) {
            // Home links open the camera activity directly.
            return new Intent(context, MagicCameraActivity.class);
        } else if (inputDeepLink.startsWith("scannable://register")) {
            final Intent intent = new Intent(context, LandingActivityV7.class);
            intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true);

            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            // action=login or action=register sets the matching landing flag; any other value is
            // logged, and the intent is still returned without a flag.
            if (queryParams.containsKey("action")) {
                final String value = queryParams.get("action");
                if ("login".equals(value)) {
                    intent.putExtra("EXTRA_LAND_ON_LOGIN", true);
                } else if ("register".equals(value)) {
                    intent.putExtra("EXTRA_LAND_ON_REGISTER", true);
                } else {
                    logger.warn("getIntentForDeepLink - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: " + value);
                }
            }

            if (queryParams.containsKey("group")) {
                // group must parse as an int; "group=abc" throws NumberFormatException, which is
                // caught and logged, so the intent is returned without
                // EXTRA_OVERRIDE_LANDING_GROUP.
                try {
                    intent.putExtra("EXTRA_OVERRIDE_LANDING_GROUP", Integer.parseInt(queryParams.get("group")));
                } catch (Exception exception) {
                    logger.warn("getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ", exception);
                }
            }

            return intent;
        } else if (inputDeepLink.startsWith("scannable://allNotes") ||
                inputDeepLink.startsWith("scannable://notebooks")) {
            // One branch serves both prefixes: allNotes builds buildNoteIntent, and notebooks
            // builds buildNoteScanIntent.
            final boolean isAllNotesLink = inputDeepLink.startsWith("scannable://allNotes");

            final Intent intent;
            if (isAllNotesLink) {
                intent = CeNavigation.buildNoteIntent(context);
            } else {
                intent = CeNavigation.buildNoteScanIntent(context);
            }

            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            if (!isAllNotesLink && queryParams.containsKey("notebookName")) {
                intent.putExtra("AUTO_OPEN_NOTEBOOK_NAME", queryParams.get("notebookName"));
                if (queryParams.containsKey("skittle")) {
                    intent.putExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", "open".equals(queryParams.get("skittle")));
                }
            }
            // skittle=open applies to both link kinds; any other skittle value adds no extra.
            if (queryParams.containsKey("skittle") && "open".equals(queryParams.get("skittle"))) {
                intent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true);
            }

            intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true);
            return intent;
        } else if (inputDeepLink.startsWith("scannable://discoverPublicNotebook")) {
            return CeNavigation.buildNoteViewIntent(context);
        } else if (inputDeepLink.startsWith("scannable://choice/purchase")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            // "choice_screen" is used only when the param is absent; a present but empty offerCode
            // is logged and kept as an empty string.
            String offerCode = queryParams.containsKey("offerCode") ?
                    queryParams.get("offerCode") : "choice_screen";
            if (TextUtils.isEmpty(offerCode)) {
                logger.warn("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub");
                offerCode = "";
            }

            // Stays null unless a service level is mapped below, and null is passed on to
            // newIntent as is.
            ServiceLevel serviceLevel = null;

            if (!TextUtils.isEmpty(offerCode)) {
                if (offerCode.startsWith("")) {
                    logger.debug("getIntentForDeepLink - offer code is contextual; ignoring service level query param");
                } else {
                    final String serviceLevelName = getServiceLevelFromUrl(inputDeepLink);
                    if (!TextUtils.isEmpty(serviceLevelName)) {
                        if ("plus".equalsIgnoreCase(serviceLevelName)) {
                            serviceLevel = ServiceLevel.PLUS;
                        } else if ("premium".equalsIgnoreCase(serviceLevelName)) {
                            serviceLevel = ServiceLevel.PREMIUM;
                        } else if ("professional".equalsIgnoreCase(serviceLevelName)) {
                            serviceLevel = ServiceLevel.PRO;
                        } else {
                            logger.warn("getIntentForDeepLink - unhandled service level in url = " + serviceLevelName);
                        }
                    }
                }
            }

            final Intent intent = NewTierCarouselActivity.newIntent(account, context, true, serviceLevel, offerCode);
            // The choice-screen marker is added after the intent is built, so it goes onto the
            // same intent that is returned.
            NewTierCarouselActivity.addFromChoiceScreenToIntent(intent);
            return intent;
        } else if (inputDeepLink.startsWith("scannable://mobileBinding")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            final String launchFrom = queryParams.get("from");

            // A missing or empty from param is reported as "deeplink".
            return LoginHelper.getPhoneNumberManagementIntent(context, TextUtils.isEmpty(launchFrom) ? "deeplink" : launchFrom);
        } else if (inputDeepLink.startsWith("scannable://update")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);

            final String pkg;
            final String pkgParam = queryParams.get("pkg");

            // The alternate package is chosen only when the pkg param and the app's own package
            // name both match it; any other combination, including a missing pkg param, uses the
            // first package.
            if (!(TextHelper.contentEquals(pkgParam, "evernote") && TextHelper.contentEquals(Evernote.getAppContext().getPackageName(), "com.evernote"))) {
                pkg = "com.obnevio";
            } else {
                pkg = "com.evernote";
            }

            // After the check starts, this branch falls through to the final return null, so
            // update links never yield an intent; isUpdateLink lets callers spot them.
            ChannelUpdater.startChannelCheck(context, pkg, 1);
        } else if (inputDeepLink.startsWith("scannable://openDiscoveryNoteDetail")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            final String noteGuid = queryParams.get("noteGuid");
            final String userId = queryParams.get("userId");
            final String widgetUrl = queryParams.get("widgetUrl");

            // A missing or empty widgetUrl gives the plain note intent; otherwise the clipper
            // intent carries the widget URL.
            if (TextUtils.isEmpty(widgetUrl)) {
                return EverHubNoteDetailWebActivity.createNoteIntent(context, noteGuid, 3);
            } else {
                return EverHubNoteDetailWebActivity.createClipperIntent(context, noteGuid, widgetUrl, 3);
            }
        } else if (inputDeepLink.startsWith("scannable://openDiscoveryList")){
            Intent intent = new Intent();
            // Opens MainActivity, which reads FRAGMENT_ID to pick what it shows.
            intent.putExtra("FRAGMENT_ID", 6375);
            Class<?> launchClass= MainActivity.class;
            intent.setClass(context, launchClass);
            return intent;
        } else if (inputDeepLink.startsWith("scannable://openDiscoveryHomePage")){
            // Gated by the "discovery_homepage_visible" config value, which defaults to false;
            // when it is off, the branch falls through to return null.
            Boolean enabled = ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE);
            if(enabled){
                final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
                // The key is read exactly as "userID"; if it is absent or empty, the id of the
                // active or default account is used instead.
                String userId = queryParams.get("userID");
                if(TextUtils.isEmpty(userId)){
                    userId = String.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId());
                }
                return HomePageActivity.createVisitorIntent(context, Integer.parseInt(userId));
            }
        } else if(inputDeepLink.startsWith("scannable://discovery/subject")){
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            String topicId = queryParams.get("guid");
            // The guid param is passed through as the topic id and is null when absent.
            return EverhubTopicListActivity.createTopicIntent(context, topicId);
        } else if(inputDeepLink.startsWith("scannable://wallet/recharge")){
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            String promoCode = queryParams.get("promoCode");
            // promoCode is passed through as read and is null when the param is absent.
            return WalletRechargeActivity.createIntentWithPromo(context, promoCode, true);
        } else if(inputDeepLink.startsWith("scannable://voice/transcriptions")){
            return TranscriptionsPaymentActivity.createIntent(context);
        }else if (inputDeepLink.startsWith("scannable://recentFileList")) {
            return ScannerFilesActivity.createIntent(context, true);
        } else if (inputDeepLink.startsWith("scannable://me")) {
            return MagicMineActivity.launchIntent(context);
        } else if (inputDeepLink.startsWith("scannable://myAccount")) {
            return new Intent(context,MagicProfileActivity.class);
        } else if (inputDeepLink.startsWith("scannable://purchaseHistory")) {
            return WalletOrderHistoryActivity.createScannerIntent(context);
        } else if (inputDeepLink.startsWith("scannable://purchase")) {
            // Advanced users get no purchase intent.
            if(ScannerActions.isAdvancedUser()){
                return null;
            }
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            String offerCode = "";
            // Keys are matched ignoring case, and the break keeps the first match. For example,
            // "?OFFERCODE=x" yields "x", and the value stays "" when no key matches.
            for(String key:queryParams.keySet()){
                if(key.equalsIgnoreCase("offercode")){
                    offerCode = queryParams.get(key);
                    break;
                }
            }
            return PurchaseIntents.createPurchaseIntent(context, offerCode);
        } else if (inputDeepLink.startsWith("scannable://pdfConversion/nonConverted")) {
            return new Intent(context, ConvertHistoryActivity.class);
        } else if (inputDeepLink.startsWith("scannable://promoOfferPurchase")) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            String offerCode = "";
            String promotionCode = "";
            // Both keys are matched ignoring case with no break, so every key is visited; a code
            // that is not found stays "".
            for(String key:queryParams.keySet()){
                if(key.equalsIgnoreCase("offerCode")){
                    offerCode = queryParams.get(key);
                }else if(key.equalsIgnoreCase("promoCode")){
                    promotionCode = queryParams.get(key);
                }
            }
            // Both extras are always set, possibly to empty strings.
            return new Intent(context, ScannerDiscountOfferActivity.class).putExtra("offerCode", offerCode).putExtra("promoCode", promotionCode);
        } else if (inputDeepLink.startsWith("scannable://accountCompare")) {
            return new Intent(context, MoreEquityActivityV2.class);
        }else if(inputDeepLink.startsWith("scannable://setting")){
            return new Intent(context,MagicSettingsActivity.class);
        }else if(inputDeepLink.startsWith("scannable://main")){
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            String type = "";
            String mode = "";
            // type and mode are matched ignoring case and default to "" before being passed to
            // createCameraIntent.
            for(String key:queryParams.keySet()){
                if(key.equalsIgnoreCase("type")){
                    type = queryParams.get(key);
                }else if(key.equalsIgnoreCase("mode")){
                    mode = queryParams.get(key);
                }
            }
            return MagicCameraActivity.createCameraIntent(context, type, mode);
        }else if(inputDeepLink.startsWith("scannable://studentDiscount")){
            final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(inputDeepLink);
            String offerCode = queryParams.get("offerCode");
            // A missing offerCode is passed on as an empty string rather than null.
            return GarreVikActivity.createIntent(context, offerCode != null ? offerCode : "");
        } else if (inputDeepLink.startsWith("scannable://attractNewUsers")) {
            // The promo opens only when an account is active; otherwise the link falls through to
            // null.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                return new Intent(context, NewUserPromoActivity.class);
            }
        }

        // Shared result for unmatched prefixes and for branches that build no intent.
        return null;
    }

    /**
     * Parse the input url to get the corresponding purchase SKU.
     *
     * @param commengOrGnomeUrl url carrying the serviceLevel and subscriptionPeriod query params
     *
     * @return purchaseSku to use for our in-app billing flow, or null if one could not be determined
     */
    @Nullable
    public static String getInternalSkuForPurchaseFromUrl(@Nullable final String commengOrGnomeUrl) {
        // Returns null early for a null or empty url, before any parsing.
        if (TextUtils.isEmpty(commengOrGnomeUrl)) {
            logger.warn("getInternalSkuForPurchaseFromUrl - url is empty; returning null");
            return null;
        }

        final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(commengOrGnomeUrl);
        // Without query params there is neither a service level nor a period, so the method stops
        // here.
        if (queryParams == null || queryParams.isEmpty()) {
            logger.warn("getInternalSkuForPurchaseFromUrl - queryParams is null or empty; returning null");
            return null;
        }

        String purchaseSku = null;
        // Already validated by getServiceLevelFromUrl: it is either one of plus, premium or
        // professional in any case, or null.
        final String serviceLevel = getServiceLevelFromUrl(commengOrGnomeUrl);
        String subscriptionPeriod = null;

        if (queryParams.containsKey("subscriptionPeriod")) {
            // Only monthly or yearly in any case is kept; any other value is logged and leaves the
            // period null.
            final String returnedPeriod = queryParams.get("subscriptionPeriod");

            // for monthly/yearly (case insensitive), use the value. any other value is cleared
            if (returnedPeriod == null || returnedPeriod.equalsIgnoreCase("monthly") || returnedPeriod.equalsIgnoreCase("yearly")) {
                subscriptionPeriod = returnedPeriod;
            } else {
                logger.warn("getInternalSkuForPurchaseFromUrl - clearing bad period = " + returnedPeriod);
            }
        }

        // Both values are required. Example: "?serviceLevel=Premium&subscriptionPeriod=Weekly"
        // clears the period and returns null here.
        if (TextUtils.isEmpty(serviceLevel) || TextUtils.isEmpty(subscriptionPeriod)) {
            logger.warn("getInternalSkuForPurchaseFromUrl - serviceLevel and/or period are empty; returning null");
            return null;
        }

        // Comparisons ignore case, so "PLUS" with "Monthly" takes the same branch as "plus" with
        // "monthly".
        if (serviceLevel.equalsIgnoreCase("plus")) {
            if (subscriptionPeriod.equalsIgnoreCase("monthly")) {
                purchaseSku = "";
            } else if (subscriptionPeriod.equalsIgnoreCase("yearly")) {
                purchaseSku = "";
            }
        } else if (serviceLevel.equalsIgnoreCase("premium")) {
            if (subscriptionPeriod.equalsIgnoreCase("monthly")) {
                purchaseSku = "";
            } else if (subscriptionPeriod.equalsIgnoreCase("yearly")) {
                purchaseSku = "";
            }
        } else if (serviceLevel.equalsIgnoreCase("professional")) {
            if (subscriptionPeriod.equalsIgnoreCase("monthly")) {
                purchaseSku = "";
            } else if (subscriptionPeriod.equalsIgnoreCase("yearly")) {
                purchaseSku = "";
            }
        }

        // Logs when the selected value is null or empty; the value is returned either way.
        if (TextUtils.isEmpty(purchaseSku)) {
            logger.warn("getInternalSkuForPurchaseFromUrl - no match found for serviceLevel = " + serviceLevel + "; period = " + subscriptionPeriod);
        }

        logger.debug("getInternalSkuForPurchaseFromUrl - returning " + purchaseSku);
        return purchaseSku;
    }

    /**
     * Returns the raw itemCode without validating it; the result is null for an empty url, for no
     * params, or when the param is absent.
     */
    @Nullable
    public static String getItemCodeFromUrl(@Nullable final String commengOrGnomeUrl) {
        if (TextUtils.isEmpty(commengOrGnomeUrl)) {
            logger.warn("getItemCodeFromUrl - url is empty; returning null");
            return null;
        }

        final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(commengOrGnomeUrl);
        if (queryParams == null || queryParams.isEmpty()) {
            logger.warn("getItemCodeFromUrl - queryParams is null or empty; returning null");
            return null;
        }

        final String itemCode = queryParams.get("itemCode");
        logger.debug("getItemCodeFromUrl - itemCode = " + itemCode);
        return itemCode;
    }

    /**
     * Returns null only for an empty url; a missing offerCode param gives "" instead, and a
     * present one is returned as is.
     */
    @Nullable
    public static String getOfferCodeFromUrl(@Nullable final String commengOrGnomeUrl) {
        if (TextUtils.isEmpty(commengOrGnomeUrl)) {
            logger.warn("getServiceLevelFromUrl - url is empty; returning null");
            return null;
        }

        final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(commengOrGnomeUrl);

        String offerCode = queryParams.containsKey("offerCode") ?
                queryParams.get("offerCode") : "";

        logger.debug("getOfferCodeFromUrl - returning offer code = " + offerCode);
        return offerCode;
    }

    /**
     * Returns the value with its original case when it equals plus, premium or professional
     * ignoring case, and null when it is absent or anything else. For example, "Professional"
     * comes back unchanged, while "gold" is logged and becomes null; callers compare the result
     * with equalsIgnoreCase.
     */
    @Nullable
    private static String getServiceLevelFromUrl(@Nullable final String commengOrGnomeUrl) {
        if (TextUtils.isEmpty(commengOrGnomeUrl)) {
            logger.warn("getServiceLevelFromUrl - url is empty; returning null");
            return null;
        }

        final Map<String, String> queryParams = UrlUtils.getQueryParamsOrEmpty(commengOrGnomeUrl);
        String serviceLevel = queryParams.containsKey("serviceLevel") ?
                queryParams.get("serviceLevel") : null;

        // for plus/premium/professional (case insensitive), use the value. any other value is cleared
        if (serviceLevel == null || serviceLevel.equalsIgnoreCase("plus") || serviceLevel.equalsIgnoreCase("premium") || serviceLevel.equalsIgnoreCase("professional")) {
            // do nothing, we've got the service level to return
        } else {
            // the service level we read from the url didn't match one of our valid cases. null it out
            logger.warn("getServiceLevelFromUrl - clearing bad service level = " + serviceLevel);
            serviceLevel = null;
        }

        logger.debug("getOfferCodeFromUrl - returning service level = " + serviceLevel);
        return serviceLevel;
    }

    /**
     * True only for a non-empty url with the update prefix, the one recognized prefix whose intent
     * branch always returns null.
     */
    public static boolean isUpdateLink(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        if(url.startsWith("scannable://update")){
            return true;
        }
        return false;
    }

    /**
     * The empty-url guard comes first because getActionForLink requires a non-null url.
     */
    public static boolean isActionLink(@Nullable final String commengOrGnomeUrl,
                                       @Nullable final BillingFragmentInterface billingFragment,
                                       @Nullable final CommerceService commerceService,
                                       @NonNull final Flavor flavor) {
        if (TextUtils.isEmpty(commengOrGnomeUrl)) {
            return false;
        } else {
            return getActionForLink(commengOrGnomeUrl, billingFragment, commerceService, flavor) != LinkAction.UNKNOWN_ACTION;
        }
    }

    public static boolean isCommLink(@Nullable final String commengOrGnomeUrl) {
        return isDeepLink(commengOrGnomeUrl, Flavor.COMM);
    }

    /**
     * Answers whether a prefix is recognized, not whether an intent will be built: camera, update
     * and a disabled openDiscoveryHomePage still get null from getIntentForDeepLink.
     */
    public static boolean isDeepLink(@Nullable final String commengOrGnomeUrl, @NonNull final Flavor flavor) {
        if (TextUtils.isEmpty(commengOrGnomeUrl)) {
            return false;
        } else if (Flavor.GNOME.equals(flavor) && (commengOrGnomeUrl.startsWith("scannable://choice/purchase"))) {
            // Purchase links from the Gnome choice screen are always deep links
            return true;
        } else {
            if (commengOrGnomeUrl.startsWith("scannable://openWebActivity")) {
                // openWebActivity counts only when its url param is a valid URL according to
                // UrlUtils.
                return UrlUtils.queryParamContainsValidUrl(UrlUtils.getQueryParamsOrEmpty(commengOrGnomeUrl), "url");
            } else if (commengOrGnomeUrl.startsWith("scannable://register")) {
                // Register links count only while no account is active.
                return !ServiceLocator.accountManager().hasActiveAccount();
            } else {
                return commengOrGnomeUrl.startsWith("scannable://upgradeToProfessional") ||
                        commengOrGnomeUrl.startsWith("scannable://upgradeToPremium") ||
                        commengOrGnomeUrl.startsWith("scannable://upgradeToPlus") ||
                        commengOrGnomeUrl.startsWith("scannable://upgradeViaWebActivity") ||
                        commengOrGnomeUrl.startsWith("scannable://newNote") ||
                        commengOrGnomeUrl.startsWith("scannable://camera") ||
                        commengOrGnomeUrl.startsWith("scannable://home") ||
                        commengOrGnomeUrl.startsWith("scannable://allNotes") ||
                        commengOrGnomeUrl.startsWith("scannable://notebooks") ||
                        commengOrGnomeUrl.startsWith("scannable://discoverPublicNotebook") ||
                        commengOrGnomeUrl.startsWith("scannable://commeng/purchase") ||
                        commengOrGnomeUrl.startsWith("scannable://mobileBinding") ||
                        commengOrGnomeUrl.startsWith("scannable://update") ||
                        commengOrGnomeUrl.startsWith("scannable://openDiscoveryNoteDetail") ||
                        commengOrGnomeUrl.startsWith("scannable://openDiscoveryList") ||
                        commengOrGnomeUrl.startsWith("scannable://openDiscoveryHomePage") ||
                        commengOrGnomeUrl.startsWith("scannable://discovery/subject") ||
                        commengOrGnomeUrl.startsWith("scannable://wallet/recharge") ||
                        commengOrGnomeUrl.startsWith("scannable://voice/transcriptions") ||
                        commengOrGnomeUrl.startsWith("scannable://main") ||
                        commengOrGnomeUrl.startsWith("scannable://recentFileList") ||
                        commengOrGnomeUrl.startsWith("scannable://me") ||
                        commengOrGnomeUrl.startsWith("scannable://myAccount") ||
                        commengOrGnomeUrl.startsWith("scannable://purchaseHistory") ||
                        commengOrGnomeUrl.startsWith("scannable://purchase") ||
                        commengOrGnomeUrl.startsWith("scannable://accountCompare") ||
                        commengOrGnomeUrl.startsWith("scannable://setting") ||
                        commengOrGnomeUrl.startsWith("scannable://pdfConversion/nonConverted") ||
                        commengOrGnomeUrl.startsWith("scannable://studentDiscount") ||
                        commengOrGnomeUrl.startsWith("scannable://attractNewUsers") ||
                        commengOrGnomeUrl.startsWith("scannable://promoOfferPurchase");
            }
        }
    }

    /**
     * Routes a link loaded from a message. Links that cannot be handled dismiss the message
     * and are reported as an exception.
     *
     * @return always true
     */
    public static boolean overrideUrlLoading(String caller, @Nullable final Account2 account, @Nullable final Activity activity, @NonNull final Placement placement, String inputDeepLink) {
        logger.debug("overrideUrlLoading - caller = " + caller + "placement = " + placement + "; url = " + inputDeepLink);
        // All routing below uses the preprocessed URL rather than the raw one that was passed in.
        inputDeepLink = CommEngineManager.getInstance().preprocessUrl(placement, inputDeepLink);
        logger.debug("overrideUrlLoading - url after processing = " + inputDeepLink);

        if (activity != null) {
            // Returns as soon as OemUrlRouter reports the URL handled, in which case the message
            // is left in place.
            if (OemUrlRouter.handleUrl(activity, inputDeepLink, account, Flavor.COMM, logger)) {
                return true;
            }
        } else {
            logger.warn("overrideUrlLoadingForCommEngine - activity param is null so unable to call handleUrl");
        }

        // the link could not be handled: dismiss the message and report it

        CommEngineManager.getInstance().dismissMessage(placement);
        // Runs whenever the router declines or no activity is available: the message is dismissed
        // first, and then the unhandled URL is reported as an exception for the placement.
        CommEngineManager.getInstance().cleanUpFollowingException(
                new Exception(caller + " - unhandled URL"), placement);
        return true;
    }

    /**
     * A cleared or null reference yields a null activity, which overrideUrlLoading treats as
     * unhandled, so the message is dismissed.
     */
    public static boolean overrideUrlLoadingWithReference(String caller, @Nullable Account2 account, @Nullable final WeakReference<? extends Activity> activityWeakReference, @NonNull final Placement placement, String inputDeepLink) {
        Activity activity;

        if (activityWeakReference != null) {
            activity = activityWeakReference.get();
        } else {
            logger.warn("overrideUrlLoadingForCommEngine - activityWeakReference param is null");
            activity = null;
        }

        return overrideUrlLoading(caller, account, activity, placement, inputDeepLink);
    }

    public static boolean isCloseLink(@Nullable String url){
        return UrlUtils.urlContainsQueryParam(url, "close");
    }

    public static boolean isSyncLink(@Nullable String url){
        // True when UrlUtils finds a "sync" query param in the url.
        return UrlUtils.urlContainsQueryParam(url, "sync");
    }
}
