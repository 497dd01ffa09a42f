package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.AppFont;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.DrawableUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import app.animation.AnimatorEndListener;
import logging2.TagLogger;

/**
 * Shows a 3 tiered pricing view that has elements that are tappable.
 */
public class PricingTierView extends RelativeLayout {
    private static final TagLogger logger = TagLogger.forTag(PricingTierView.class.getSimpleName());
    private final float dimAlpha = 0.54F;

    // Input parameters/settings
    private boolean showCheckMark = true;
    private boolean useCustomFont;
    private boolean showBorders;
    private boolean lightTheme;
    private AppFont regularFont = AppFont.ROBOTO_REGULAR;
    private AppFont mediumFont = AppFont.ROBOTO_MEDIUM;
    private int themeMode;
    protected boolean allowDisabledSelection = false;
    protected OnPricingTierClickListener tierClickListener;
    // The context this view was created with
    private Context context;
    private AppAccountInfo accountInfo;
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    protected int[] tierStates = new int[]{0, 1, 1, 1, 1};
    /**
     * Per-tier bit flags indexed by ServiceLevel.getValue(): 1 means shown but not chosen, 2 means
     * chosen, 4 means greyed out. The layout of the flags is spelled out in setSelectedLevel.
     */
    private final int tierCount = ServiceLevel.PREMIUM.getValue() + 1;
    // Colors
    private int whiteColor;
    private int selectedColor;
    private int basicColor;
    private int basicStrokeColor;
    private int plusColor;
    private int plusStrokeColor;
    private int premiumColor;
    private int premiumStrokeColor;
    private int borderColor;
    // Cached views (Existing Views)
    private ViewGroup rootView;
    protected TextView basicTitle;
    protected ViewGroup basicContainer;
    private View basicBackground;
    private View basicBorder;
    private View basicCheck;
    private View plusSection;
    private View plusSectionDivider;
    protected TextView plusTitle;
    protected ViewGroup plusContainer;
    private View plusBackground;
    private View plusBorder;
    private View plusCheck;
    private View plusLeftGradient;
    private View plusRightGradient;
    protected TextView premiumTitle;
    protected ViewGroup premiumContainer;
    private View premiumBackground;
    private View premiumBorder;
    private View premiumCheck;
    private View premiumLeftGradient;
    private View premiumRightGradient;
    public ViewGroup pricingSection;
    private ViewGroup sectionContainer;
    // Values that have to be computed based on context
    private DisplayMetrics displayMetrics;
    // Click Listeners
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLevel newSelection = null;
            if (v == basicContainer || v == basicTitle) {
                newSelection = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusTitle) {
                newSelection = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumTitle) {
                newSelection = ServiceLevel.PREMIUM;
            }
            if (newSelection != null) {
                // A greyed-out tier (bit 4) ignores taps unless allowDisabledSelection is set.
                // Taps on the root view itself match no branch and are dropped.
                if (allowDisabledSelection || (tierStates[newSelection.getValue()] & 4) == 0) {
                    // This only moves bits 1 and 2. The check mark still follows the level that
                    // drawTiers receives, because refresh redraws with the account's own level.
                    setSelectedLevel(newSelection);
                    refresh();
                    // The listener fires after the redraw, so it sees the new tier states.
                    if (tierClickListener != null) {
                        if (newSelection == ServiceLevel.BASIC) {
                            tierClickListener.onBasicTierClick();
                        } else if (newSelection == ServiceLevel.PLUS) {
                            tierClickListener.onPlusTierClick();
                        } else if (newSelection == ServiceLevel.PREMIUM) {
                            tierClickListener.onPremiumTierClick();
                        }
                    }
                }
            }
        }
    };

    private int strokeWidth;
    private int layerInset;

    public PricingTierView(Context context) {
        this(context, null);
    }

    public PricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PricingTierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * For a level other than BASIC, PLUS or PREMIUM, every field stays null or 0. BASIC has no
     * gradient views.
     */
    private class TierViews {
        public String tier;
        public int primaryColor;
        public int strokeColor;
        public View background;
        public View border;
        public View check;
        public View leftGradient;
        public View rightGradient;
        public TextView title;
        public ViewGroup container;
    }

    /**
     * Caches the color and dimension values used to draw the tiers
     */
    private void loadColors() {
        whiteColor = getColorValue(R.color.white);
        selectedColor = getColorValue(R.color.white_alpha);
        borderColor = getColorValue(R.color.transparent);
        basicColor = getColorValue(R.color.basic_tier_gray);
        basicStrokeColor = getColorValue(R.color.basic_tier_gray_alpha);
        plusColor = getColorValue(R.color.plus_tier_blue);
        plusStrokeColor = getColorValue(R.color.plus_tier_blue_alpha);
        premiumColor = getColorValue(R.color.premium_tier_green);
        premiumStrokeColor = getColorValue(R.color.premium_tier_green_alpha);
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        layerInset = context.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);
    }


    /**
     * This method returns the corresponding cached views for the tier value passed
     */
    private TierViews getTierViews(int level) {
        TierViews tierViews = new TierViews();
        if (level == ServiceLevel.BASIC.getValue()) {
            tierViews.tier = ServiceLevel.BASIC.name();
            tierViews.primaryColor = basicColor;
            tierViews.strokeColor = basicStrokeColor;
            tierViews.background = basicBackground;
            tierViews.border = basicBorder;
            tierViews.check = basicCheck;
            tierViews.title = basicTitle;
            tierViews.container = basicContainer;
        } else if (level == ServiceLevel.PLUS.getValue()) {
            tierViews.tier = ServiceLevel.PLUS.name();
            tierViews.primaryColor = plusColor;
            tierViews.strokeColor = plusStrokeColor;
            tierViews.background = plusBackground;
            tierViews.border = plusBorder;
            tierViews.check = plusCheck;
            tierViews.leftGradient = plusLeftGradient;
            tierViews.rightGradient = plusRightGradient;
            tierViews.title = plusTitle;
            tierViews.container = plusContainer;
        } else if (level == ServiceLevel.PREMIUM.getValue()) {
            tierViews.tier = ServiceLevel.PREMIUM.name();
            tierViews.primaryColor = premiumColor;
            tierViews.strokeColor = premiumStrokeColor;
            tierViews.background = premiumBackground;
            tierViews.border = premiumBorder;
            tierViews.check = premiumCheck;
            tierViews.leftGradient = premiumLeftGradient;
            tierViews.rightGradient = premiumRightGradient;
            tierViews.title = premiumTitle;
            tierViews.container = premiumContainer;
        }
        return tierViews;
    }


    /**
     * Initializes the view with the arguments provided. Will also load the appropriate color values using
     * {@link #loadColors()}
     *
     * @param context       The context of the view.
     * @param attributeSet  The attributes (theme attributes) that correspond to the theme.
     */
    private void init(Context context, AttributeSet attributeSet) {
        // context must be stored before loadColors, which reads resources through it.
        this.context = context;
        // If we can pull the account info, lets do that
        if (context instanceof EvernotePreferenceActivity) {
            Account2 acct = ((EvernotePreferenceActivity) context).getAccount();
            if (acct != null) {
                accountInfo = acct.getAccountInfo();
            }
        }
        // Load the colors
        loadColors();
        // Store reference to display metrics
        displayMetrics = new DisplayMetrics();
        SystemServices.getWindowManager(this.context).getDefaultDisplay().getMetrics(displayMetrics);
        // Setup references to views
        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        // Inflating without a parent drops the layout's root LayoutParams. addView below supplies
        // WRAP_CONTENT instead.
        rootView = (ViewGroup) inflater.inflate(R.layout.pricing_tiers_map, null);
        sectionContainer = (ViewGroup) rootView.findViewById(R.id.pricing_tiers_section_container);
        // Do the basic tier first
        basicBackground = rootView.findViewById(R.id.pricing_basic_background);
        basicBorder = rootView.findViewById(R.id.pricing_basic_border);
        basicCheck = rootView.findViewById(R.id.pricing_basic_check);
        basicTitle = (TextView) rootView.findViewById(R.id.pricing_basic_title);
        basicContainer = (ViewGroup) rootView.findViewById(R.id.pricing_basic_container);
        // Do the plus tier next
        plusBackground = rootView.findViewById(R.id.pricing_plus_background);
        plusBorder = rootView.findViewById(R.id.pricing_plus_border);
        plusCheck = rootView.findViewById(R.id.pricing_plus_check);
        plusTitle = (TextView) rootView.findViewById(R.id.pricing_plus_title);
        plusContainer = (ViewGroup) rootView.findViewById(R.id.pricing_plus_container);
        plusSectionDivider = rootView.findViewById(R.id.pricing_plus_section_divider);
        plusSection = rootView.findViewById(R.id.pricing_plus_section);
        // Do the premium tier last
        premiumBackground = rootView.findViewById(R.id.pricing_premium_background);
        premiumBorder = rootView.findViewById(R.id.pricing_premium_border);
        premiumCheck = rootView.findViewById(R.id.pricing_premium_check);
        premiumTitle = (TextView) rootView.findViewById(R.id.pricing_premium_title);
        premiumContainer = (ViewGroup) rootView.findViewById(R.id.pricing_premium_container);
        // Section
        pricingSection = (ViewGroup) rootView.findViewById(R.id.pricing_tiers_pricing_section);
        // Find and cache references to gradient views.
        plusLeftGradient = rootView.findViewById(R.id.pricing_plus_left_gradient);
        plusRightGradient = rootView.findViewById(R.id.pricing_plus_right_gradient);
        premiumLeftGradient = rootView.findViewById(R.id.pricing_premium_left_gradient);
        premiumRightGradient = rootView.findViewById(R.id.pricing_premium_right_gradient);
        // Set this object and its tier views to use the default click listener
        setOnClickListener(clickListener);

        TypedArray a = context.obtainStyledAttributes(attributeSet, com.obnevio.scannable.R.styleable.PricingTierView);
        useCustomFont = a.getBoolean(0, false);
        lightTheme = a.getBoolean(2, true);
        showBorders = a.getBoolean(1, true);
        // themeMode 0 is light and 1 is dark. Mode 2 is set only through setSimpleTheme.
        themeMode = lightTheme ? 0 : 1;
        a.recycle();
        // accountInfo is non-null here only when the context is an EvernotePreferenceActivity with
        // an account. Otherwise drawing waits for setAccountInfo.
        refresh();
        this.addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates an oval drawble with the color passed as the background color
     *
     * @param color The background color to use for the oval drawable
     * @return The generated drawable.
     */
    private GradientDrawable createOvalDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    // Hides the tier's background, border and check and resets its container margins
    private void resetTier(int tier) {
        TierViews tierViews = getTierViews(tier);
        // don't show these by default
        tierViews.background.setVisibility(View.INVISIBLE);
        tierViews.border.setVisibility(View.INVISIBLE);
        tierViews.check.setVisibility(View.INVISIBLE);
        // Reset margins on the tier container
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) tierViews.container.getLayoutParams();
        margins.setMargins(0, 0, 0, 0);
    }

    private void applyCheckIcon(int tier) {
        TierViews tierView = getTierViews(tier);
        Drawable checkIcon = context.getResources().getDrawable(R.drawable.ic_tier_check);
        Drawable compareBorder = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);
        if (themeMode == 0) {
            if (showBorders) {
                DrawableUtils.setColorFilter2(compareBorder, whiteColor);
                DrawableUtils.setColorFilter2(compareBorder, tierView.primaryColor);
                // Set the border icon.
                ViewUtils.setBackgroundSafely(tierView.border, compareBorder);
                // Show the tier's border
                tierView.border.setVisibility(View.VISIBLE);
                // Create a gradient drawable with the background color being white
                GradientDrawable background = createOvalDrawable(whiteColor);
                // BASIC is ringed with its stroke color, while PLUS and PREMIUM use their primary
                // color.
                if (tier == ServiceLevel.BASIC.getValue()) {
                    background.setStroke(strokeWidth, tierView.strokeColor);
                } else {
                    background.setStroke(strokeWidth, tierView.primaryColor);
                }
                ViewUtils.setBackgroundSafely(tierView.background, background);
                // Inset the tier's container
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) tierView.container.getLayoutParams();
                // The inset margins stay only until the next resetTier, which zeroes them on every
                // drawTiers pass.
                int inset = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                margins.leftMargin = inset;
                margins.rightMargin = inset;
            }
        } else if (themeMode == 1) {
            if (showBorders) {
                // Default is the check icon
                Drawable drawable = checkIcon;
                // This is an exact match, so it is true only when bit 4 is clear. A greyed-out
                // chosen tier (6) gets the inset check icon instead of the border.
                if (tierStates[tier] == 2) {
                    // if selected, use the border icon instead
                    drawable = compareBorder;
                }
                DrawableUtils.setColorFilter2(drawable, whiteColor);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});
                layerDrawable.setLayerInset(0, layerInset, layerInset, layerInset, layerInset);
                // Only the unselected tiers use the inset drawable
                if (tierStates[tier] == 2) {
                    ViewUtils.setBackgroundSafely(tierView.check, drawable);
                } else {
                    ViewUtils.setBackgroundSafely(tierView.check, layerDrawable);
                }
                tierView.check.setVisibility(View.VISIBLE);
            }
        }
    }

    private void highlightTier(int tier) {
        TierViews tierView = getTierViews(tier);
        if (themeMode == 0) {
            // reset the tier first
            styleTier(tier, true);
            // This is passed as a stroke width, so it triples the ring thickness. For example, a 2
            // px strokeWidth gives a 6 px ring.
            int inset = strokeWidth * 3;
            if (tier == ServiceLevel.BASIC.getValue()) {
                int tierColor = getColorValue(R.color.basic_tier_gray_disabled);
                setColorAndStroke(tierView.border, tierColor, inset, borderColor);
                tierView.title.setTextColor(tierColor);
            } else {
                setColorAndStroke(tierView.border, tierView.strokeColor, inset, borderColor);
                // Change the tier title
                tierView.title.setTextColor(tierView.strokeColor);
            }
            tierView.border.setVisibility(View.VISIBLE);
        } else if (themeMode == 1) {
            setColorAndStroke(tierView.border, selectedColor, strokeWidth, borderColor);
            // Hide the background
            tierView.background.setVisibility(View.INVISIBLE);
            // Show the circle behind the check mark and circle icon
            tierView.border.setVisibility(View.VISIBLE);
            // Change the tier title
            tierView.title.setTextColor(selectedColor);
        }
    }

    private void styleTier(int tier, boolean rootSelected) {
        TierViews tierView = getTierViews(tier);
        if (themeMode == 0) {
            if (showBorders) {
                setColorAndStroke(tierView.background, whiteColor, strokeWidth, whiteColor);
                setColorAndStroke(tierView.border, whiteColor, strokeWidth, tierView.primaryColor);
            } else {
                setColorAndStroke(tierView.background, borderColor, strokeWidth, borderColor);
                setColorAndStroke(tierView.border, borderColor, strokeWidth, tierView.primaryColor);
            }
            // Reset visibility
            tierView.background.setVisibility(View.VISIBLE);
            tierView.border.setVisibility(View.VISIBLE);
            // Set color styles
            tierView.title.setTextColor(tierView.primaryColor);
            // Style the gradients
            if (tierView.leftGradient != null && tierView.rightGradient != null) {
                // Dim if the previous tier we are gradienting (relative to BASIC tier) is not allowed to be selected
                int gradientLowColor;
                float dim = 0.5F;
                int gradientHighColor = tierView.primaryColor;
                // Only PLUS and PREMIUM have gradient views, so the tier to the left is always the
                // one whose value is one lower.
                int leftTierId = tier - 1;
                if (leftTierId == ServiceLevel.BASIC.getValue()) {
                    // We're trying to paint the gradient for the plus tier...allow/disallow is cached as stateFlags on
                    // basic tier.
                    boolean previousTierNotAllowed = (tierStates[leftTierId] & 4) > 0;
                    // A greyed-out BASIC turns the PLUS gradient grey and blends it with 0.4
                    // instead of 0.5.
                    if (previousTierNotAllowed) {
                        gradientLowColor = getColorValue(R.color.basic_tier_gray_disabled_gradient);
                        dim = .4F;
                    } else {
                        gradientLowColor = getTierViews(leftTierId).strokeColor;
                    }
                } else {
                    gradientLowColor = getTierViews(leftTierId).primaryColor;
                }
                // Both halves meet at the blended color, so there is no visible seam between the
                // left and right gradient views.
                int blendedColor = DrawableUtils.blendColors(gradientLowColor, gradientHighColor, dim);
                // Style the gradients
                GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{gradientLowColor, blendedColor});
                GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{blendedColor, gradientHighColor});
                // Set backgrounds
                ViewUtils.setBackgroundSafely(tierView.leftGradient, gradient1);
                ViewUtils.setBackgroundSafely(tierView.rightGradient, gradient2);
            }
        } else if (themeMode == 1) {
            // Set colors
            setColorAndStroke(tierView.background, borderColor, strokeWidth, borderColor);
            setColorAndStroke(tierView.border, borderColor, strokeWidth, whiteColor);
            // Show background and border
            tierView.background.setVisibility(View.VISIBLE);
            tierView.border.setVisibility(View.VISIBLE);
            // Callers pass bit 4 here, so in the dark theme only tiers below the account level are
            // drawn at dimAlpha (0.54).
            if (rootSelected) {
                tierView.background.setAlpha(dimAlpha);
                tierView.border.setAlpha(dimAlpha);
            } else {
                tierView.background.setAlpha(1);
                tierView.border.setAlpha(1);
            }
        }
    }

    private void styleTierOverlay(int tier, boolean rootSelected) {
        TierViews tierView = getTierViews(tier);
        // Style the body of the tier
        styleTier(tier, rootSelected);
        // The dark theme shows a white oval behind the check. In the light theme the check is left
        // as resetTier set it.
        if (themeMode == 1) {
            GradientDrawable drawable = createOvalDrawable(whiteColor);
            ViewUtils.setBackgroundSafely(tierView.check, drawable);
            // Set the pricing pill visible
            tierView.check.setVisibility(View.VISIBLE);
            if (rootSelected) {
                tierView.check.setAlpha(dimAlpha);

            } else {
                tierView.check.setAlpha(1);
            }
        }
    }

    private void pulseTier(final int tier, long delay) {
        final TierViews views = getTierViews(tier);
        // Reset states - cancel old animation and reset state
        views.check.animate().cancel();
        views.check.setVisibility(View.VISIBLE);
        // Set params
        setColorAndStroke(views.check, whiteColor, strokeWidth, whiteColor);
        views.check.setAlpha(0.0f);
        views.check.animate()
                .alpha(0.5f)
                .setDuration(750)
                .setStartDelay(delay)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared so that the end of the fade-out does not start
                        // another fade. The start delay is reset so the fade-out begins
                        // immediately.
                        views.check.animate()
                                .setListener(null)
                                .setStartDelay(0)
                                .alpha(0.0f)
                                .setDuration(750)
                                .start();
                    }
                })
                .start();
    }

    /**
     * Set the shape and color values for the passed view.
     *
     * @param view        View
     * @param primaryColor Primary color for background
     * @param radiusDp    Width of the stroke
     * @param strokeColor Primary color for stroke
     */
    public static void setColorAndStroke(View view, int primaryColor, int radiusDp, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(primaryColor);
        gradientDrawable.setStroke(radiusDp, strokeColor);
        ViewUtils.setBackgroundSafely(view, gradientDrawable);
    }

    /**
     * Refresh all the tier states based on the currently cached service level selection
     */
    public void refresh() {
        // There is no account in the layout editor, so nothing is drawn there.
        if (this.isInEditMode()) {
            return;
        }
        // Until account info is set, no tier is drawn.
        if (this.accountInfo != null) {
            drawTiers(accountInfo.getServiceLevel(), true);
        }
    }

    /**
     * Handle the styling for the different tiers, based on a few options.
     *
     * @param defaultUserLevel The default user level to be setup for this view
     * @param callCallback     Not used by this view
     */
    public void drawTiers(ServiceLevel defaultUserLevel, boolean callCallback) {

        if (isInEditMode()) {
            return;
        }

        // Sanity check on the state
        if (rootView == null) {
            // rootView is assigned in init before its first refresh.
            logger.warn("drawTiers - mRootView is null; aborting!");
            return;
        }

        selectedLevel = defaultUserLevel;

        // add the "do not enable flag" to all tier state values BELOW the selected tier
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++) {
            // Tiers below the account's level get bit 4. For example, with PLUS selected, BASIC
            // goes from 1 to 5. Everything from the selected level up has bit 4 cleared, so the
            // two loops together cover the whole array.
            tierStates[i] |= 4;
        }

        // Remove that flag on all the ones above or including the selected tier
        for (int i = selectedLevel.getValue(); i < tierStates.length; i++) {
            // This runs to tierStates.length, not to PREMIUM, so any trailing entries are also
            // cleared.
            tierStates[i] &= ~4;
        }

        if (useCustomFont) {
            TextView[] textViews = new TextView[3];
            textViews[0] = basicTitle;
            textViews[1] = plusTitle;
            textViews[2] = premiumTitle;
            // Set custom fonts
            for (int i = 0; i < textViews.length; i++) {
                if (tierStates[i + 1] == 2) {
                    textViews[i].setTypeface(mediumFont.getTypeface(getContext()));
                } else {
                    textViews[i].setTypeface(regularFont.getTypeface(getContext()));
                }
            }
        }
        // The PLUS section is hidden, but its tier state is still kept and styled in the loop
        // below.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusSection.setVisibility(GONE);
            plusSectionDivider.setVisibility(GONE);
        }
        if (themeMode == 0) {
            // Style for Light Theme
            basicTitle.setTextColor(basicColor);
            plusTitle.setTextColor(plusColor);
            premiumTitle.setTextColor(premiumColor);
        } else if (themeMode == 1) {
            // Style for Dark Theme
            basicTitle.setTextColor(whiteColor);
            plusTitle.setTextColor(whiteColor);
            premiumTitle.setTextColor(whiteColor);
            // Adjust height of the gradients
            int gradientHeight = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
            plusLeftGradient.getLayoutParams().height = gradientHeight;
            plusLeftGradient.setBackgroundColor(selectedColor);
            plusRightGradient.getLayoutParams().height = gradientHeight;
            plusRightGradient.setBackgroundColor(selectedColor);
            premiumLeftGradient.getLayoutParams().height = gradientHeight;
            premiumLeftGradient.setBackgroundColor(selectedColor);
            premiumRightGradient.getLayoutParams().height = gradientHeight;
            premiumRightGradient.setBackgroundColor(selectedColor);
        } else if (themeMode == 2) {
            setTextSectionColor();
            hidePriceBoxes();
        }

        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            // Each pass starts from a reset tier so that borders, checks and margins from an
            // earlier draw do not linger. A tier with neither bit 1 nor bit 2 set stays hidden.
            resetTier(i);
            int stateFlags = tierStates[i];
            // We allow user to interact with all tiers in this mode
            if (allowDisabledSelection) {
                // With allowDisabledSelection, bit 4 only dims the tier. In the other branch, bit
                // 4 takes priority over bits 1 and 2 and the tier is drawn highlighted.
                if ((stateFlags & 1) > 0) {
                    // dim the views if this service level cannot be purchased
                    boolean rootUnavailable = ((stateFlags & 4) > 0);
                    styleTier(i, rootUnavailable);
                } else if ((stateFlags & 2) > 0) {
                    // dim the views if this service level cannot be purchased
                    boolean rootUnavailable = ((stateFlags & 4) > 0);
                    styleTierOverlay(i, rootUnavailable);
                }
            } else {
                // We do not allow user to interact with unavailable tiers
                if ((stateFlags & 4) > 0) {
                    // render as highlighted, cannot be applied.
                    highlightTier(i);
                } else if ((stateFlags & 1) > 0) {
                    // render as first tier, no cross dim
                    styleTier(i, false);
                } else if ((stateFlags & 2) > 0) {
                    // render as alternate tier, no cross dim
                    styleTierOverlay(i, false);
                }
            }
            if (showCheckMark) {
                // Only the tier matching selectedLevel, which is the account level passed to
                // drawTiers, gets the check or border icon.
                if (selectedLevel.getValue() == i) {
                    applyCheckIcon(i);
                }
            }
        }
    }

    public void setSimpleTheme() {
        // Mode 2 hides the price boxes on the next draw. Calling setColorTheme afterwards switches
        // back to mode 0 or 1.
        themeMode = 2;
        refresh();
    }

    public int getColorValue(int color) {
        return context.getResources().getColor(color);
    }


    public void hidePriceBoxes() {
        basicContainer.setVisibility(View.GONE);
        plusContainer.setVisibility(View.GONE);
        premiumContainer.setVisibility(View.GONE);
        sectionContainer.setVisibility(INVISIBLE);
    }




    public void performTierClick(ServiceLevel level) {
        if (level == ServiceLevel.BASIC) {
            // This passes through the same bit-4 check as a real tap, and it notifies
            // tierClickListener.
            clickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            clickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            clickListener.onClick(premiumContainer);
        }

    }

    /**
     * Start a pulsing animation on each tier, one after another.
     *
     * @param mainTierDelay The delay before the first tier pulses
     */
    public void animateTiers(long mainTierDelay) {
        pulseTier(ServiceLevel.BASIC.getValue(), mainTierDelay);
        pulseTier(ServiceLevel.PLUS.getValue(), mainTierDelay + 500);
        // Pulses are 500 ms apart, each fading in over 750 ms and out over 750 ms. With a zero
        // delay, PREMIUM finishes at 2500 ms.
        pulseTier(ServiceLevel.PREMIUM.getValue(), mainTierDelay + 1000);
    }

    public void setAccountInfo(AppAccountInfo accountInfo) {
        // This is an identity check, so passing the same instance does not trigger a redraw.
        if (this.accountInfo == accountInfo) {
            return;
        }
        this.accountInfo = accountInfo;
        // The refresh is posted with a 10 ms delay instead of being run inline.
        ThreadUtils.runAfterDelay(10, true, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }


    public void setAllowDisabledSelection(boolean disabledSelection) {
        allowDisabledSelection = disabledSelection;
    }

    public void setColorTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        this.themeMode = lightTheme ? 0 : 1;
        refresh();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Set the click listeners on the containers and titles directly
        if (listener != null) {
            View[] views = new View[]{
                    basicContainer,
                    plusContainer,
                    premiumContainer,
                    basicTitle,
                    plusTitle,
                    premiumTitle
            };
            for (View view : views) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setOnPricingTierViewClickListener(OnPricingTierClickListener tierClickListener) {
        this.tierClickListener = tierClickListener;
    }

    public void setSelectedLevel(ServiceLevel selectedLevel) {
        /*
         The state flags look like so:
           1 : tier is not selected
           2 : tier is selected
           4 : Greyed out mode. User cannot shift to this mode.
         */
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            // clear bitflags unless it is greyed out
            tierStates[i] &= 4;
            // if we're checking this one, mark as current
            if (i == selectedLevel.getValue()) {
                tierStates[i] |= 2;
            } else {
                tierStates[i] |= 1;
            }
        }
    }

    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    public void setTextSectionColor() {
        basicTitle.setTextColor(getColorValue(R.color.gray_9a));
        plusTitle.setTextColor(getColorValue(R.color.gray_9a));
        premiumTitle.setTextColor(getColorValue(R.color.gray_9a));
    }


    public interface OnPricingTierClickListener {
        void onBasicTierClick();

        void onPremiumTierClick();

        void onPlusTierClick();
    }
}
