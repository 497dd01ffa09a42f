/*
 * Tailors the upsell banner built by the parent helper to notes that exceed the size limit. show()
 * lets super.show() build the banner, then sets a size-exceeded title, a description chosen by
 * useLowerBanner, and a fixed image. getSourceName reports a promotion code from the discount
 * manager when one exists, and a fixed source string otherwise.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.scannable.R;

import paywall2.PayWallDiscountManager;

public class NoteSizeBanner<T extends BetterFragmentActivity> extends UpsellBannerHelper<T> {

    public NoteSizeBanner(
            T activity,
            EvernoteFragment fragment,
            ViewGroup placeholder,
            boolean useLowerBanner
    ) {
        super(activity, fragment, placeholder, useLowerBanner);
    }

    @Override
    @Nullable
    public EvernoteBanner show() {

        EvernoteBanner banner = super.show();

        Resources res = activity.getResources();

        String noteSizeTitle = res.getString(R.string.note_size_exceeded_title);
        banner.setTitle(noteSizeTitle);

        // The useLowerBanner branch uses the pro wording and leaves the button gravity unchanged;
        // only the other branch centers the lower banner's button group.
        if (useLowerBanner) {
            String noteSizeDescription = res.getString(R.string.note_size_exceeded_description_pro);
            banner.setDescription(noteSizeDescription);
        } else {
            String noteSizeDescription = res.getString(R.string.note_size_exceeded_description);
            banner.setDescription(noteSizeDescription);

            // center the lower banner's button group
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }
        // The image is set after the branch, so both layouts get the same illustration.
        banner.setImage(R.drawable.svg_note_size_banner);

        return banner;
    }

    @Override
    protected String getSourceName() {
        String code = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_note_size");
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank promotion code both
        // fall back to the fixed source name.
        return TextUtils.isEmpty(code) ?
                "ctxt_notesize_banner_exceeded" : code;
    }
}
