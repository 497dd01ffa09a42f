/*
 * Fills one feature row in a tier list. bind looks up the row's title, subtitle, count and check
 * views by id, fills them from the feature's string resources, and then colours them for the
 * service level being shown. For QUOTA_LEVEL features, the upload limit text for that level is
 * formatted into the title and count strings. Subtitle, count and check are null-checked, so a
 * layout may leave them out; the title is used unchecked, so the layout must contain it.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.PreferenceStore;
import com.evernote.android.font.AppFont;
import com.evernote.android.multishotcamera.R;
import com.evernote.tiers.Feature;
import com.evernote.ui.helper.AppHelper;

import account2.ServiceLevel;

public class BaseFeatureListItem extends LinearLayout {
    /**
     * Converted from 26dp once, when the class loads; bind applies it as left and right padding,
     * with zero top and bottom.
     */
    private static final int horizontalPadding = AppHelper.dpToPx(26f);
    private TextView countView, checkView, subtitleView, titleView;

    public BaseFeatureListItem(Context context) {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs at the start of every bind, so views are found again each time; an id missing from the
     * layout leaves its field null.
     */
    private void bindViews() {
        titleView = findViewById(R.id.plan_row_title);
        subtitleView = findViewById(R.id.plan_row_subtitle_view);
        countView = findViewById(R.id.user_current_tier_count);
        checkView = findViewById(R.id.user_current_tier_check);
    }

    /**
     * A feature whose class matches the current tier's feature class gets the accent colour on its
     * title, and all others get the plain title colour. For example, PLUS with a matching class
     * gives a tiers_blue title, and without a match gives menu_dark_grey. The subtitle always
     * takes the accent colour and the PUCK typeface.
     */
    private void applyTierColors(final Context context, final Feature f, final String currentTierFeatureClass, final int currentTierFeatureTitleColor, final int currentTierFeatureSubtitleColor) {
        if (Feature.featureClassEquals(f, currentTierFeatureClass)) {
            titleView.setTextColor(context.getResources().getColor(currentTierFeatureSubtitleColor));
        } else {
            titleView.setTextColor(context.getResources().getColor(currentTierFeatureTitleColor));
        }
        if (subtitleView != null) {
            subtitleView.setTextColor(context.getResources().getColor(currentTierFeatureSubtitleColor));
            subtitleView.setTypeface(AppFont.PUCK.getTypeface(context));
        }
    }

    public void bind(final ServiceLevel attemptedServiceLevel, final Feature f, final String currentTierFeatureClass) {
        bindViews();
        final Context c = getContext();

        //QUOTA_LEVEL feature has a dynamic upload limit - set that here
        if (f.featureClass.equals("QUOTA_LEVEL")) {
            // Here titleRes is a format string whose argument is the upload limit text for the
            // attempted level.
            titleView.setText(c.getString(f.titleRes, PreferenceStore.AccountLimitsCache.getUploadLimitText(attemptedServiceLevel)));
        } else {
            titleView.setText(c.getString(f.titleRes));
        }

        if (subtitleView != null) {
            subtitleView.setText(c.getString(f.descriptionRes));
        }

        // Background and padding are set on every bind, so a reused row drops any earlier values.
        setBackgroundColor(c.getResources().getColor(R.color.white));
        setPadding(horizontalPadding, 0, horizontalPadding, 0);

        if (countView != null) {
            // A positive subtitleRes is treated as a resource id; zero or below hides the count
            // view entirely.
            if (f.subtitleRes > 0) {
                //QUOTA_LEVEL feature has a dynamic upload limit - set that here
                if (f.featureClass.equals("QUOTA_LEVEL")) {
                    countView.setText(c.getString(f.subtitleRes, PreferenceStore.AccountLimitsCache.getUploadLimitText(attemptedServiceLevel)));
                } else {
                    countView.setText(c.getString(f.subtitleRes));
                }
                countView.setTextColor(c.getResources().getColor(R.color.tiers_turquoise));
                countView.setVisibility(VISIBLE);
            } else {
                countView.setVisibility(GONE);
            }
        }

        // The check shows only for features marked limited, and is hidden otherwise.
        if (checkView != null && f.limited) {
            checkView.setVisibility(VISIBLE);
        } else if (checkView != null) {
            checkView.setVisibility(GONE);
        }

        // There is no default case, so a level outside these four keeps whatever text colours the
        // row already had. BASIC passes dark grey for both colours, so it gets no accent.
        switch (attemptedServiceLevel) {
            case BASIC:
                applyTierColors(c, f, currentTierFeatureClass, R.color.menu_dark_grey, R.color.menu_dark_grey);
                break;
            case PLUS:
                applyTierColors(c, f, currentTierFeatureClass, R.color.menu_dark_grey, R.color.tiers_blue);
                break;
            case PREMIUM:
                applyTierColors(c, f, currentTierFeatureClass, R.color.menu_dark_grey, R.color.tiers_gold);
                break;
            case PRO:
                applyTierColors(c, f, currentTierFeatureClass, R.color.menu_dark_grey, R.color.tiers_red);
                break;
        }
    }

}
