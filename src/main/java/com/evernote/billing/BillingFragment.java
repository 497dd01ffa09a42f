/*
 * Base for billing screens. A static factory picks the provider implementation and passes the
 * offer code in as an argument. Subclasses publish SKU-to-price maps through a BehaviorRelay that
 * observePriceEvents exposes. The relay is stored in ObjectCache under each subclass's key, so a
 * recreated fragment finds the same relay, and a new subscriber gets the last published map at
 * once.
 */
package com.evernote.billing;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.Map;

import cache.ObjectCache;

import io.reactivex.Observable;

import logging2.TagLogger;

import app.billing2.CommerceService;

/**
 * Super class for billing fragments with common mechanisms to interact with billing components.
 */
public abstract class BillingFragment extends BetterFragment<BetterFragmentActivity> implements BillingFragmentInterface {

    protected static final TagLogger LOGGER = TagLogger.forTag(BillingFragment.class.getSimpleName());

    protected static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    protected static final boolean DEBUG = Evernote.isRestrictedBuild() ? false : true;

    private BehaviorRelay<Map<String, Price>> mSkuMapSubject;

    protected String mOfferCode;

    abstract String getRxCacheKey();

    protected static Bundle getOfferCodeBundle(String offerCode) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_OFFER_CODE, offerCode);
        return args;
    }

    /**
     * Returns null for a null account, a null or unknown provider. WEB returns a WebBilling that
     * is not a fragment, so it gets neither the offer-code arguments nor the mock swap.
     */
    public static BillingFragmentInterface newInstance(CommerceService providerType, Account2 account, String offerCode) {

        if (account == null) {
            LOGGER.warn("newInstance - accountInfo is null; returning null");
            return null;
        }

        if (providerType == null) {
            LOGGER.warn("newInstance - providerType is null; returning null");
            return null;
        }

        BillingFragment fragment;

        switch (providerType) {
            case AMAZON:
                fragment = AmazonBillingFragment.newInstance();
                break;
            case GOOGLE:
                //noinspection ConstantConditions
                fragment = GoogleBillingFragment.newInstance();
                break;
            case WEB:
                return new WebBilling(offerCode, account);
            default: {
                return null;
            }
        }

        // The mock preference replaces an Amazon or Google fragment, and the offer code is still
        // attached.
        if (PrefKeys.TestPrefKeys.useMockBilling.getValue()) {
            fragment = MockBillingFragment.newInstance();
        }

        if (fragment != null) {
            fragment.setArguments(getOfferCodeBundle(offerCode));
        }
        return fragment;
    }

    /**
     * Created lazily: the cache is checked first, and a new relay is made and cached only when the
     * key has none.
     */
    protected final BehaviorRelay<Map<String, Price>> getPriceSubject() {
        if (null == mSkuMapSubject) {
            mSkuMapSubject = (BehaviorRelay<Map<String, Price>>) ObjectCache.get(getRxCacheKey());
            if (null == mSkuMapSubject) {
                mSkuMapSubject = BehaviorRelay.create();
                ObjectCache.put(getRxCacheKey(), mSkuMapSubject);
            }
        }
        return mSkuMapSubject;
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return getPriceSubject();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the offer code and relay reference survive.
        setRetainInstance(true);
        if (getArguments() != null) {
            mOfferCode = getArguments().getString(EXTRA_OFFER_CODE);
        }
    }

    @Override
    public void updateOfferCode(@Nullable String newOfferCode) {
        // A null or empty code is ignored and the previous one kept.
        if (TextUtils.isEmpty(newOfferCode)) {
            LOGGER.warn("updateOfferCode - newOfferCode is empty; aborting");
            return;
        }
        LOGGER.debug("updateOfferCode - setting offer code to = " + newOfferCode);
        mOfferCode = newOfferCode;
    }
}
