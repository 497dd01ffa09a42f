/*
 * Stands in for the billing layer when no billing backend is wanted: queries report nothing
 * available, void actions do nothing, and price lookups come back empty. The only real work is
 * building tier confirmation intents, and all three builders open TierSuccessConfirmationActivity
 * for the default account at the PLUS level. The class declares no fields, so its methods can be
 * called in any order and repeated freely.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.ServiceLocator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import vending.InAppBillingService;

import io.reactivex.Single;

import account2.ServiceLevel;

import app.billing2.CommerceService;
import app.billing2.BillingProvider;
import app.billing2.BillingError;

public class BillingUtilNoOp extends BillingUtil {

    @Override
    public BillingPreference getBillingPref() {
        // Returns a new BillingPreferenceNoOp on each call, so preference objects are not shared
        // between callers.
        return new BillingPreferenceNoOp();
    }

    @Override
    public BillingHelper getBillingHelper() {
        return BillingHelper.NO_OP;
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        // Emits an immutable empty map at once, so subscribers get a result without any network
        // work.
        return Single.just(Collections.emptyMap());
    }

    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        // Each of these map getters hands back a fresh empty HashMap, so a caller that adds
        // entries changes only its own copy.
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService notifyMe) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return new HashMap<>();
    }

    @Override
    public boolean isUserRecurringSubscription(Context context) {
        return false;
    }

    @Override
    public boolean isGoogle(Context context) {
        return false;
    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean isGoogleGlobal) {
        return false;
    }

    /**
     * Prices are reported as never initialized, and setSkuToPriceMap and fetchSkuPrices below do
     * nothing, so this stays false for the object's whole life.
     */
    @Override
    public boolean isSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean isWebSkuPricesInitialized() {
        return false;
    }

    @Override
    public BillingProvider getBillingProvider() throws BillingError {
        // Returns null rather than throwing BillingError, so callers get no provider and no
        // exception.
        return null;
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String action, String offerCode) {
        // Passes action and offerCode straight through after the account and the fixed PLUS level.
        return TierSuccessConfirmationActivity.createIntent(context, ServiceLocator.defaultAccount(), ServiceLevel.PLUS, action, offerCode);
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String offerCode, String parentSourceVerbose) {
        // The serviceLevel argument is not used; the intent is always for PLUS, with offerCode and
        // parentSourceVerbose in the two slots that follow.
        return TierSuccessConfirmationActivity.createIntent(context, ServiceLocator.defaultAccount(), ServiceLevel.PLUS, offerCode, parentSourceVerbose);
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        return false;
    }

    @Override
    public String getInternalSku(String sku) {
        // Both SKU translations return an empty string, never null, whatever SKU is passed.
        return "";
    }

    @Override
    public String getBillingProviderSku(String internalSku) {
        return "";
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {

    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.just(Collections.emptyMap());
    }

    @Override
    @Nullable
    public CommerceService getBillingProviderType(Context context, CommerceService... preferredProviderInOrder) {
        // No provider is ever chosen, whatever preference order is given.
        return null;
    }

    @Override
    public void fallBacktoWebBilling() {

    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String action, String offerCode) {
        // Puts null in the fourth slot and offerCode in the fifth; the action argument is not
        // used.
        return TierSuccessConfirmationActivity.createIntent(context, ServiceLocator.defaultAccount(), ServiceLevel.PLUS, null, offerCode);
    }

    @Override
    public void setSkuToPriceMap(Map<String, Price> map) {

    }

    @Override
    public boolean isBillingProviderInitialized() {
        return false;
    }

    @Override
    public void fetchSkuPrices(@Nullable CommerceService commerceVendor) {

    }

    @Override
    public @Nullable
    String getSkuPrice(@Nullable String sku) {
        // No SKU has a price here, so this is null for every input, including null.
        return null;
    }

    @Override
    public void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback callback) {

    }

    @Override
    public void processGooglePurchaseData(Context context, String s, String s1, String s2, PurchaseCompletedCallback callback) {

    }

    @Override
    public void updateCommerceTracker(String internalSku, String currency, String pricePicros, String itemType) {

    }

    @Override
    public void updateCommerceTracker(String internalSku, String commerceBillingPartner, String currency, String pricePicros, String itemType) {

    }

    @Override
    public boolean manageLostGooglePlayTransaction(Context context, InAppBillingService notifyMe,
                                                   BillingPreference billingPreference, PurchaseCompletedCallback callback) {
        // Reports that no lost transaction was handled, without calling the callback.
        return false;
    }

    @Override
    public boolean isBillingSupported(Context context) {
        // Billing is reported unsupported for any context.
        return false;
    }

    @Override
    public void updatePremiumSkuFromOverride() {

    }

    @Override
    public void printSkuMaps(String label) {

    }

    @Override
    public void resendGooglePurchaseData(Context context, PurchaseCompletedCallback cb) {

    }

    @Override
    public boolean alreadyPurchasedToday(Context context) {
        // Neither a purchase today nor one in progress is ever reported.
        return false;
    }

    @Override
    public boolean isTransactionInProgress(Context context) {
        return false;
    }
}
