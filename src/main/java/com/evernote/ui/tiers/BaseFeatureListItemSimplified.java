/*
 * Draws a simplified feature row made of a title and a value view, which is either a check mark or
 * a short text. updateTier sets the title, then counts the feature as enabled when the attempted
 * level's value is at least the feature's required level. An enabled row shows the value view and
 * a black title; otherwise the value view is made invisible, which keeps its space, and the title
 * is greyed. DEVICE_COUNT and QUOTA_LEVEL features get text in place of the check. Last, the
 * current tier's feature is recoloured with a service level colour. bind is the short form,
 * passing a null current class and no tracks.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.font.AppFont;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.tiers.Feature;
import com.evernote.tiers.ServiceLevelFeatures;
import com.evernote.util.SystemUtils;

import account2.ServiceLevel;

public class BaseFeatureListItemSimplified extends LinearLayout {
    private TextView valueView, titleView;

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the value view into a text label. Since getTextSize returns pixels, setting the size
     * in COMPLEX_UNIT_PX makes it match the title exactly. setMarginEnd exists only from API 17,
     * hence the check; rightMargin alone covers older levels.
     */
    private void styleValueView() {
        valueView.setVisibility(VISIBLE);
        valueView.setTypeface(AppFont.ROBOTO_MEDIUM.getTypeface(getContext()));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize());

        ViewGroup.MarginLayoutParams paramsToValueView = (ViewGroup.MarginLayoutParams) valueView.getLayoutParams();
        paramsToValueView.rightMargin = 0;

        if (SystemUtils.isApiLevel17Plus()) {
            paramsToValueView.setMarginEnd(0);
        }
    }

    /**
     * Child views are found once, after inflation, so updateTier must not run before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.plan_row_title);
        valueView = (TextView)findViewById(R.id.user_current_tier_value);
    }

    public void bind(final ServiceLevel attemptedServiceLevel, final Feature f) {
        updateTier(attemptedServiceLevel, f, null, false);
    }

    public void updateTier(final ServiceLevel attemptedServiceLevel, final Feature f, final String currentTierFeatureClass, boolean hasTracks) {
        final Context c = getContext();

        //QUOTA_LEVEL feature has a dynamic upload limit - set that here
        if (f.featureClass.equals("QUOTA_LEVEL")) {
            titleView.setText(c.getString(f.titleRes, PreferenceStore.AccountLimitsCache.getUploadLimitText(attemptedServiceLevel)));
        } else {
            titleView.setText(c.getString(f.titleRes));
        }

        // For example, a PREMIUM attempt on a feature that requires PLUS is enabled, while a BASIC
        // attempt on it is not.
        boolean enabled = attemptedServiceLevel.getValue() >= f.serviceLevel.getValue();

        if (enabled) {
            //this feature is available for the current tier, make the 'v'(check) visible
            valueView.setVisibility(VISIBLE);
            titleView.setTextColor(Color.BLACK);
        } else {
            //this feature is _not_ available for the current tier, make the valueView (check) invisible
            valueView.setVisibility(INVISIBLE);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_text_color));
        }

        if (Feature.featureClassEquals(f, "DEVICE_COUNT")) {
            styleValueView();
            // BASIC gets the one-device string, and every other level gets the two-devices string.
            String deviceNumberAsString = attemptedServiceLevel == ServiceLevel.BASIC ? getContext().getString(R.string.include_one_device) : getContext().getString(R.string.include_two_devices);
            valueView.setText(deviceNumberAsString);
        } else if (Feature.featureClassEquals(f, "QUOTA_LEVEL")) {
            styleValueView();
            valueView.setText(PreferenceStore.AccountLimitsCache.getUploadLimitText(attemptedServiceLevel));
        }

        // This runs after the black or grey title colour is set, so the highlight overrides it. It
        // applies only when the feature is the current tier's class and the attempted level
        // includes that feature.
        if (Feature.featureClassEquals(f, currentTierFeatureClass) && ServiceLevelFeatures.serviceLevelContainsFeature(attemptedServiceLevel, f.featureClass)) {
            ServiceLevel levelToUseTheColorOf = attemptedServiceLevel;
            // When there are no tracks and the test flag is on, PREMIUM's colour is used whatever
            // the attempted level is.
            if (!hasTracks && TiersVisualChangesTest.showUpsellsNoTracks()) {
                levelToUseTheColorOf = ServiceLevel.PREMIUM;
            }
            int colorToSet = ServiceLevelFeatures.getServiceLevelColor(levelToUseTheColorOf);
            valueView.setTextColor(colorToSet);
            titleView.setTextColor(colorToSet);
        }
        // The tag holds the feature's required level, not the attempted level.
        setTag(f.serviceLevel);
    }

}
