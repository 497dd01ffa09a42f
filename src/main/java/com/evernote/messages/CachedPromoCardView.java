/*
 * Builds a promo card's view once through the parent class and returns that same View on every
 * later createView call. A flag fixed at construction picks one of two marker-card layouts.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;

/**
 * Promo card view that creates its view only once and returns the cached view afterwards.
 */
public class CachedPromoCardView extends PromoCardView {

    /**
     * Set only by the constructors; the five-argument constructor passes false, which keeps the
     * promo layout.
     */
    private final boolean alternateLayout;
    private View cachedView;

    public CachedPromoCardView(Activity activity, Account2 account, int titleResId, int bodyResId, int linkResId) {
        this(activity, account, titleResId, bodyResId, linkResId, false);
    }

    public CachedPromoCardView(Activity activity, Account2 account, int titleResId, int bodyResId, int linkResId, boolean alternateLayout) {
        super(activity, account, titleResId, bodyResId, linkResId);
        this.alternateLayout = alternateLayout;
    }

    @Override
    protected int getLayoutRes() {
        if (alternateLayout) {
            return R.layout.tm_marker_card_constraint;
        }
        return R.layout.tm_marker_card_promo_tm;
    }

    @Override
    public View createView(Context context, AppAccountInfo accountInfo, ViewGroup parentView) {
        // The first call inflates through the superclass and stores the result. Later calls ignore
        // their context, account info and parent and return the stored View, which may still be
        // attached to the parent used the first time.
        if (cachedView == null){
            cachedView = super.createView(context, accountInfo, parentView);
        }
        return cachedView;
    }



}
