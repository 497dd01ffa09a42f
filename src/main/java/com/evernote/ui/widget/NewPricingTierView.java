/*
 * Draws the four pricing tiers (basic, plus, premium, pro) as stacked oval layers inside an
 * inflated layout, and lets the user pick one by tapping a tier's container or its label. Bit
 * flags in tierStates record whether each tier is selectable, selected or disabled. A tap rewrites
 * these flags through setSelectedLevel and then calls refreshTiers, which redraws everything
 * through drawTiers using the account's service level. drawTiers resets each tier's layers and
 * picks a styling method from its flags, and themeMode (light, dark or text-only) decides what
 * each styling method paints. Nothing is drawn until an account is known, either from an
 * EvernotePreferenceActivity host or from setAccountInfo.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.evernote.util.LocaleUtil;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import app.animation.AnimatorEndListener;
import logging2.TagLogger;

public class NewPricingTierView extends RelativeLayout {

    private static final TagLogger LOG = TagLogger.forTag(NewPricingTierView.class.getSimpleName());

    // tier state flags
    private static final int TIER_STATE_SELECTABLE = 1;
    private static final int TIER_STATE_SELECTED = 2;
    private static final int TIER_STATE_DISABLED = 4;

    private final float disabledAlpha;
    public ViewGroup footerContainer;
    protected ViewGroup basicTierContainer;
    protected ViewGroup plusTierContainer;
    protected ViewGroup premiumTierContainer;
    protected ViewGroup proTierContainer;
    protected TextView basicLabel;
    protected TextView plusLabel;
    protected TextView premiumLabel;
    protected TextView proLabel;
    protected OnTierClickListener tierClickListener;
    /**
     * When true, taps on disabled tiers are accepted, and disabled tiers are drawn with their
     * normal style at reduced alpha instead of through highlightTier; changing it does not trigger
     * a redraw.
     */
    protected boolean allowDisabledSelection;
    /**
     * Bit set per tier, indexed by ServiceLevel.getValue(), whose flags can combine; for example 6
     * is a tier that is selected and also below the account's level.
     */
    protected int[] tierStates;
    private int whiteColor;
    private int accentColor;
    private int unselectedColor;
    private int basicTextColor;
    private int basicStrokeColor;
    private int plusTextColor;
    private int plusStrokeColor;
    private int premiumTextColor;
    private int premiumStrokeColor;
    private int proTextColor;
    private int proStrokeColor;
    private int proHighlightColor;
    private boolean useCustomTypeface;
    private AppFont regularFont;
    private AppFont mediumFont;
    private Context context;
    private boolean lightTheme;
    /**
     * 0 is the light theme and 1 the dark theme, both taken from lightTheme; 2 is text-only and is
     * set only by enableTextOnlyMode.
     */
    private int themeMode;
    private boolean highlightEnabled;
    private boolean showCheckMark;
    private int strokeWidth;
    private int insetWidth;
    private View basicTop;
    private View basicMiddle;
    private View basicBottom;
    private View plusTop;
    private View plusMiddle;
    private View plusBottom;
    private View premiumTop;
    private View premiumMiddle;
    private View premiumBottom;
    private View proTop;
    private View proMiddle;
    private View proBottom;
    private ViewGroup rootView;
    private ViewGroup rootLayer;
    private View plusTierSeparator;
    private View plusTierIcon;
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;
    private View proDivider;
    private int tierCount;
    private AppAccountInfo account;
    /**
     * Set by drawTiers to the account's level, not by setSelectedLevel; it drives the disabled
     * mask and the check mark.
     */
    private ServiceLevel selectedLevel;
    private DisplayMetrics displayMetrics;
    /**
     * Shared by every tier container and label through the setOnClickListener override, and called
     * directly by selectTier.
     */
    private View.OnClickListener tierClickHandler;

    public NewPricingTierView(Context context) {
        this(context, null);
    }

    public NewPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewPricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.disabledAlpha = 0.54f;
        this.regularFont = AppFont.ROBOTO_REGULAR;
        this.mediumFont = AppFont.ROBOTO_MEDIUM;
        this.allowDisabledSelection = false;
        this.showCheckMark = true;
        this.selectedLevel = ServiceLevel.BASIC;
        // Starting flags; setSelectedLevel later rewrites every tier from BASIC to PRO except
        // BUSINESS, keeping only their DISABLED bits.
        this.tierStates = new int[]{
                0,
                TIER_STATE_SELECTABLE,
                TIER_STATE_SELECTABLE,
                TIER_STATE_SELECTABLE,
                0,
                TIER_STATE_SELECTABLE
        };
        this.tierCount = ServiceLevel.PRO.getValue() + 1;
        this.tierClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLevel newLevel;
                // A container and its label map to the same level; any other view, such as this
                // layout itself, which also receives the handler, is ignored.
                if (v == basicTierContainer || v == basicLabel) {
                    newLevel = ServiceLevel.BASIC;
                } else if (v == plusTierContainer || v == plusLabel) {
                    newLevel = ServiceLevel.PLUS;
                } else if (v == premiumTierContainer || v == premiumLabel) {
                    newLevel = ServiceLevel.PREMIUM;
                } else if (v == proTierContainer || v == proLabel) {
                    newLevel = ServiceLevel.PRO;
                } else {
                    return;
                }

                // A disabled tier is accepted only when allowDisabledSelection is set. The redraw
                // happens before the listener runs, so the new selection is already on screen when
                // the listener is called.
                if (allowDisabledSelection || (tierStates[newLevel.getValue()] & TIER_STATE_DISABLED) == 0) {
                    setSelectedLevel(newLevel);
                    refreshTiers();

                    OnTierClickListener listener = tierClickListener;
                    if (listener != null) {
                        if (newLevel == ServiceLevel.BASIC) {
                            listener.onBasicSelected();
                        } else if (newLevel == ServiceLevel.PLUS) {
                            listener.onPlusSelected();
                        } else if (newLevel == ServiceLevel.PREMIUM) {
                            listener.onPremiumSelected();
                        } else if (newLevel == ServiceLevel.PRO) {
                            listener.onProSelected();
                        }
                    }
                }
            }
        };
        init(context, attrs);
    }

    /**
     * Null arrays and null entries are skipped; mainland Chinese locales get 15 sp labels and all
     * other locales 12 sp.
     */
    private void setLabelSizes(TextView... textViews) {
        if (textViews == null) {
            return;
        }

        for (TextView t : textViews) {
            if (t != null) {
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        LocaleUtil.isChineseMainland() ? 15 : 12);
            }
        }
    }

    private GradientDrawable createOvalDrawable(int color) {
        GradientDrawable sd = new GradientDrawable();
        sd.setShape(GradientDrawable.OVAL);
        sd.setColor(color);
        return sd;
    }

    /**
     * Collects one tier's colors and views, keyed by ServiceLevel value. BASIC has no gradient
     * dividers, so its two gradient views stay null. Any other value returns null views and zero
     * colors, so only the four tier values should be passed.
     */
    private TierViews getTierViews(int value) {

        TierViews result = new TierViews();
        if (value == ServiceLevel.BASIC.getValue()) {
            result.name = ServiceLevel.BASIC.name();
            result.textColor = basicTextColor;
            result.strokeColor = basicStrokeColor;
            result.topView = basicTop;
            result.middleView = basicMiddle;
            result.bottomView = basicBottom;
            result.label = basicLabel;
            result.container = basicTierContainer;
        } else if (value == ServiceLevel.PLUS.getValue()) {
            result.name = ServiceLevel.PLUS.name();
            result.textColor = plusTextColor;
            result.strokeColor = plusStrokeColor;
            result.topView = plusTop;
            result.middleView = plusMiddle;
            result.bottomView = plusBottom;
            result.leftGradientView = divider1;
            result.rightGradientView = divider2;
            result.label = plusLabel;
            result.container = plusTierContainer;
        } else if (value == ServiceLevel.PREMIUM.getValue()) {
            result.name = ServiceLevel.PREMIUM.name();
            result.textColor = premiumTextColor;
            result.strokeColor = premiumStrokeColor;
            result.topView = premiumTop;
            result.middleView = premiumMiddle;
            result.bottomView = premiumBottom;
            result.leftGradientView = divider3;
            result.rightGradientView = divider4;
            result.label = premiumLabel;
            result.container = premiumTierContainer;
        } else if (value == ServiceLevel.PRO.getValue()) {
            result.name = ServiceLevel.PRO.name();
            result.textColor = proTextColor;
            result.strokeColor = proStrokeColor;
            result.topView = proTop;
            result.middleView = proMiddle;
            result.bottomView = proBottom;
            result.leftGradientView = divider5;
            result.rightGradientView = proDivider;
            result.label = proLabel;
            result.container = proTierContainer;
        }
        return result;
    }

    /**
     * context must be assigned before loadColors, which reads resources through it. The account is
     * taken only from an EvernotePreferenceActivity host; with any other host, setAccountInfo must
     * be called or no tiers are drawn.
     */
    private void init(Context c, AttributeSet attrs) {
        context = c;

        if (c instanceof EvernotePreferenceActivity) {
            Account2 acct2 = ((EvernotePreferenceActivity) c).getAccount();
            if (acct2 != null) {
                account = acct2.getAccountInfo();
            }
        }
        loadColors();

        displayMetrics = new DisplayMetrics();
        // Display metrics are read once here and not refreshed later.
        SystemServices.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);


        // Inflated without a parent, then attached with wrap-content params at the end, after the
        // first refreshTiers.
        rootView = (ViewGroup) SystemServices.getLayoutInflater(c).inflate(R.layout.new_pricing_tier_merge2, null);
        rootLayer = (ViewGroup) rootView.findViewById(R.id.layers);

        basicTop = rootView.findViewById(R.id.basic_tier_top);
        basicMiddle = rootView.findViewById(R.id.basic_tier_middle);
        basicBottom = rootView.findViewById(R.id.basic_tier_bottom);
        basicLabel = (TextView) rootView.findViewById(R.id.basic_tier_label);
        basicTierContainer = (ViewGroup) rootView.findViewById(R.id.basic_tier);

        plusTop = rootView.findViewById(R.id.plus_tier_top);
        plusMiddle = rootView.findViewById(R.id.plus_tier_middle);
        plusBottom = rootView.findViewById(R.id.plus_tier_bottom);
        plusLabel = (TextView) rootView.findViewById(R.id.plus_tier_label);
        plusTierContainer = (ViewGroup) rootView.findViewById(R.id.plus_tier);
        plusTierIcon = rootView.findViewById(R.id.plus_tier_icon);
        plusTierSeparator = rootView.findViewById(R.id.plus_tier_separator);

        premiumTop = rootView.findViewById(R.id.premium_tier_top);
        premiumMiddle = rootView.findViewById(R.id.premium_tier_middle);
        premiumBottom = rootView.findViewById(R.id.premium_tier_bottom);
        premiumLabel = (TextView) rootView.findViewById(R.id.premium_tier_label);
        premiumTierContainer = (ViewGroup) rootView.findViewById(R.id.premium_tier);

        proTop = rootView.findViewById(R.id.pro_tier_top);
        proMiddle = rootView.findViewById(R.id.pro_tier_middle);
        proBottom = rootView.findViewById(R.id.pro_tier_bottom);
        proLabel = (TextView) rootView.findViewById(R.id.pro_tier_label);
        proTierContainer = (ViewGroup) rootView.findViewById(R.id.pro_tier);

        setLabelSizes(basicLabel, plusLabel, premiumLabel, proLabel);

        footerContainer = (ViewGroup) rootView.findViewById(R.id.footer);

        // get views for dividers
        divider1 = rootView.findViewById(R.id.divider1);
        divider2 = rootView.findViewById(R.id.divider2);
        divider3 = rootView.findViewById(R.id.divider3);
        divider4 = rootView.findViewById(R.id.divider4);
        divider5 = rootView.findViewById(R.id.divider5);
        proDivider = rootView.findViewById(R.id.pro_divider);

        // set on tier click events
        setOnClickListener(tierClickHandler);

        // Attribute indexes: 0 is the custom typeface (default false), 1 is highlighting (default
        // true), 2 is the light theme (default true).
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PricingTierView);
        useCustomTypeface = a.getBoolean(0, false);
        lightTheme = a.getBoolean(2, true);
        highlightEnabled = a.getBoolean(1, true);
        themeMode = (lightTheme ? 0 : 1);
        a.recycle();

        refreshTiers();

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
    }

    /**
     * Resolves every color and the stroke and inset sizes once; later theme changes reuse these
     * values.
     */
    private void loadColors() {

        this.whiteColor = getColor2(R.color.white);
        this.accentColor = getColor2(R.color.evernote_green);
        this.unselectedColor = getColor2(R.color.bisque);
        this.basicTextColor = getColor2(R.color.basic_text_color);
        this.basicStrokeColor = getColor2(R.color.basic_stroke_color);
        this.plusTextColor = getColor2(R.color.plus_text_color);
        this.plusStrokeColor = getColor2(R.color.plus_stroke_color);
        this.premiumTextColor = getColor2(R.color.premium_text_color);
        this.premiumStrokeColor = getColor2(R.color.premium_stroke_color);
        this.proTextColor = getColor2(R.color.pro_text_color);
        this.proStrokeColor = getColor2(R.color.pro_stroke_color);
        this.proHighlightColor = getColor2(R.color.pro_highlight_color);
        this.strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.tier_stroke);
        this.insetWidth = context.getResources().getDimensionPixelOffset(R.dimen.tier_inset);
    }

    /**
     * Called for each tier at the start of a redraw, so layers and highlight margins left over
     * from an earlier selection disappear. Alpha is not touched here, which is why the styling
     * methods set it themselves.
     */
    private void resetTierViews(int value) {
        TierViews tierViews = getTierViews(value);
        tierViews.topView.setVisibility(INVISIBLE);
        tierViews.middleView.setVisibility(INVISIBLE);
        tierViews.bottomView.setVisibility(INVISIBLE);
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) tierViews.container.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
    }

    /**
     * Adds the mark for the account's current level on top of the styling drawTiers has already
     * applied.
     */
    private void decorateTier(int value) {

        TierViews tierViews = getTierViews(value);

        Drawable checkDrawable = context.getResources().getDrawable(R.drawable.ic_checkmark);
        Drawable innerCheckDrawable = context.getResources().getDrawable(R.drawable.circle_white);
        switch (themeMode) {
            case 0:
                if (highlightEnabled) {
                    // inner check
                    DrawableUtils.setColorFilter2(innerCheckDrawable, whiteColor);
                    DrawableUtils.setColorFilter2(innerCheckDrawable, tierViews.textColor);
                    ViewUtils.setBackgroundSafely(tierViews.middleView, innerCheckDrawable);
                    tierViews.middleView.setVisibility(VISIBLE);

                    // The outer ring is white; BASIC's ring uses its stroke color and every other
                    // tier's ring uses its text color.
                    GradientDrawable sd = createOvalDrawable(whiteColor);
                    // set outer background
                    if (value == ServiceLevel.BASIC.getValue()) {
                        sd.setStroke(strokeWidth, tierViews.strokeColor);
                    } else {
                        sd.setStroke(strokeWidth, tierViews.textColor);
                    }

                    ViewUtils.setBackgroundSafely(tierViews.topView, sd);

                    // These widened margins last only until the next resetTierViews sets them back
                    // to zero.
                    MarginLayoutParams lp = (MarginLayoutParams) tierViews.container.getLayoutParams();
                    lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.tier_highlightmargin);
                    lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.tier_highlightmargin);
                }
                break;
            case 1:
                if (highlightEnabled) {
                    // This is an exact comparison, so a tier that is both selected and disabled
                    // (state 6) gets the inset checkmark rather than the plain circle.
                    if (tierStates[value] == TIER_STATE_SELECTED) {
                        checkDrawable = innerCheckDrawable;
                    }

                    DrawableUtils.setColorFilter2(checkDrawable, whiteColor);
                    LayerDrawable d = new LayerDrawable(
                            new Drawable[]{checkDrawable});
                    // The checkmark is shrunk by insetWidth on each side inside the layer; the
                    // selected tier's circle is set directly, without this inset.
                    d.setLayerInset(0, insetWidth, insetWidth, insetWidth, insetWidth);

                    if (tierStates[value] == TIER_STATE_SELECTED) {
                        ViewUtils.setBackgroundSafely(tierViews.bottomView, checkDrawable);
                    } else {
                        ViewUtils.setBackgroundSafely(tierViews.bottomView, d);
                    }

                    tierViews.bottomView.setVisibility(VISIBLE);
                }
                break;
        }
    }

    /**
     * drawTiers uses this for disabled tiers when disabled selection is off. In the light theme it
     * first draws the normal tier, then fills the middle oval with the stroke color (BASIC uses
     * its inner color) inside an unselected-colored ring three strokes wide, and gives the label
     * the same color. In the dark theme the middle oval is accent-filled and the top layer is
     * hidden.
     */
    private void highlightTier(int value) {
        TierViews tierViews = getTierViews(value);
        switch (themeMode) {
            case 0:
                applyTierColors(value, true);

                if (value == ServiceLevel.BASIC.getValue()) {
                    int color = getColor2(R.color.basic_inner_color);
                    setColorAndStroke(tierViews.middleView, color, strokeWidth * 3, unselectedColor);
                    tierViews.label.setTextColor(color);

                } else {
                    setColorAndStroke(tierViews.middleView, tierViews.strokeColor, strokeWidth * 3, unselectedColor);
                    tierViews.label.setTextColor(tierViews.strokeColor);
                }
                tierViews.middleView.setVisibility(VISIBLE);

                break;
            case 1:
                setColorAndStroke(tierViews.middleView, accentColor, strokeWidth, unselectedColor);
                tierViews.topView.setVisibility(INVISIBLE);
                tierViews.middleView.setVisibility(VISIBLE);
                tierViews.label.setTextColor(accentColor);
                break;
        }
    }

    /**
     * Paints a tier that is not selected. The disabled argument matters only in the dark theme,
     * where it dims the top and middle layers.
     */
    private void applyTierColors(int value, boolean disabled) {

        TierViews tierViews = getTierViews(value);

        switch (themeMode) {
            case 0:
                if (highlightEnabled) {
                    setColorAndStroke(tierViews.topView, whiteColor, strokeWidth, whiteColor);
                    setColorAndStroke(tierViews.middleView, whiteColor, strokeWidth, tierViews.textColor);
                } else {
                    setColorAndStroke(tierViews.topView, unselectedColor, strokeWidth, unselectedColor);
                    setColorAndStroke(tierViews.middleView, unselectedColor, strokeWidth, tierViews.textColor);
                }

                tierViews.topView.setVisibility(VISIBLE);
                tierViews.middleView.setVisibility(VISIBLE);
                tierViews.label.setTextColor(tierViews.textColor);

                // Apply the gradient to the separators
                if (tierViews.leftGradientView != null && tierViews.rightGradientView != null) {
                    // Only PLUS, PREMIUM and PRO reach this point. Their two dividers form one
                    // gradient, running from the color of the tier at value - 1 to this tier's
                    // text color and meeting at midColor.
                    int nextTier = value - 1;
                    int fromColor;
                    int toColor;
                    float basicDivideRatio = 0.5f;
                    toColor = tierViews.textColor;

                    // Example: for PLUS with BASIC disabled, the gradient starts at
                    // basic_gradient_color and blends at 0.4; with BASIC enabled, it starts at
                    // BASIC's stroke color and blends at 0.5.
                    if (nextTier == ServiceLevel.BASIC.getValue()) {
                        boolean basicDisabled = (tierStates[nextTier] & TIER_STATE_DISABLED) > 0;
                        if (basicDisabled) {
                            fromColor = getColor2(R.color.basic_gradient_color);
                            basicDivideRatio = 0.4f;
                        } else {
                            fromColor = getTierViews(nextTier).strokeColor;
                        }
                    } else {
                        fromColor = getTierViews(nextTier).textColor;
                    }

                    int midColor = DrawableUtils.blendColors(fromColor, toColor, basicDivideRatio);

                    GradientDrawable leftGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{fromColor, midColor});
                    GradientDrawable rightGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{midColor, toColor});

                    ViewUtils.setBackgroundSafely(tierViews.leftGradientView, leftGradient);
                    ViewUtils.setBackgroundSafely(tierViews.rightGradientView, rightGradient);
                }
                break;
            case 1:
                // set inner border for top and middle
                int fill = disabled ? whiteColor : whiteColor;
                setColorAndStroke(tierViews.topView, unselectedColor, strokeWidth, unselectedColor);
                setColorAndStroke(tierViews.middleView, unselectedColor, strokeWidth, fill);

                tierViews.topView.setVisibility(VISIBLE);
                tierViews.middleView.setVisibility(VISIBLE);
                // Alpha is set in both branches because it stays on the views across redraws.
                if (disabled) {
                    tierViews.topView.setAlpha(disabledAlpha);
                    tierViews.middleView.setAlpha(disabledAlpha);
                } else {
                    tierViews.topView.setAlpha(1f);
                    tierViews.middleView.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Despite its name, drawTiers uses this for whichever tier carries the SELECTED flag. In the
     * dark theme it adds a filled oval in the bottom layer, in the pro highlight color for PRO and
     * white otherwise, sets the PRO label to that same color, and dims the oval when the tier is
     * disabled.
     */
    private void applyProTierStyle(int value, boolean disabled) {

        TierViews tierViews = getTierViews(value);

        applyTierColors(value, disabled);

        if (themeMode == 1) {
            proLabel.setTextColor(value == ServiceLevel.PRO.getValue() ? proHighlightColor : whiteColor);
            GradientDrawable sd = createOvalDrawable(value == ServiceLevel.PRO.getValue() ? proHighlightColor : whiteColor);
            ViewUtils.setBackgroundSafely(tierViews.bottomView, sd);
            tierViews.bottomView.setVisibility(VISIBLE);
            if (disabled) {
                tierViews.bottomView.setAlpha(disabledAlpha);
            } else {
                tierViews.bottomView.setAlpha(1f);
            }
        }
    }

    /**
     * Fades the tier's bottom layer, drawn as a white oval, from 0 to 0.5 alpha over 750 ms after
     * startDelay, then back to 0 over another 750 ms. Any running animation is cancelled first, so
     * repeated calls restart from zero.
     */
    private void animateTierPulse(final int value, long startDelay) {
        final TierViews tierViews = getTierViews(value);
        tierViews.bottomView.animate().cancel();
        tierViews.bottomView.setVisibility(VISIBLE);
        setColorAndStroke(tierViews.bottomView, whiteColor, strokeWidth, whiteColor);
        tierViews.bottomView.setAlpha(0);

        tierViews.bottomView.animate().alpha(0.5f).setDuration(750).setStartDelay(startDelay)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A view's animator keeps its listener and start delay between animations,
                        // so both are cleared here; otherwise the fade-out would trigger this
                        // listener again and wait a second time.
                        tierViews.bottomView.animate().setListener(null).setStartDelay(0).alpha(0f).setDuration(750).start();
                    }
                }).start();

    }

    /**
     * Builds a new oval on each call and replaces the target's background with it, so no drawable
     * is shared between views.
     */
    public static void setColorAndStroke(View target, int color, int width, int strokeColor) {
        GradientDrawable sd = new GradientDrawable();
        sd.setShape(GradientDrawable.OVAL);
        sd.setColor(color);
        sd.setStroke(width, strokeColor);
        ViewUtils.setBackgroundSafely(target, sd);
    }

    /**
     * Redraws from the account's service level; with no account, or in the layout editor, nothing
     * happens.
     */
    public void refreshTiers() {
        if (!isInEditMode()) {
            if (account != null) {
                drawTiers(account.getServiceLevel(), true);
            }
        }
    }

    /**
     * level is the account's current level. The user's pick lives in the SELECTED flags written by
     * setSelectedLevel and is kept separate from it.
     */
    public void drawTiers(ServiceLevel level, boolean isMonthly) {
        if (isInEditMode()) {
            return;
        }

        if (rootView == null) {
            LOG.warn("drawTiers - mRootView is null; aborting!");
            return;
        }

        // The account's level becomes selectedLevel; tiers below it then gain DISABLED and the
        // rest lose it, and other flags are left alone. Example: with PREMIUM, BASIC and PLUS
        // become disabled, while PREMIUM and everything after it are enabled.
        selectedLevel = level;

        // disabled mask
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++) {
            tierStates[i] |= TIER_STATE_DISABLED;
        }

        for (int i = selectedLevel.getValue(); i < tierStates.length; i++) {
            tierStates[i] &= ~TIER_STATE_DISABLED;
        }

        // set typeface
        if (useCustomTypeface) {
            // Each label's state is read at index i + 1, and the null slot has no label and is
            // skipped; only a state that is exactly SELECTED gets the medium font.
            TextView[] tierLabels = {basicLabel, plusLabel, premiumLabel, null, proLabel};
            for (int i = 0; i < tierLabels.length; i++) {
                if (tierLabels[i] != null) {
                    if (tierStates[i + 1] == TIER_STATE_SELECTED) {
                        tierLabels[i].setTypeface(mediumFont.getTypeface(getContext()));
                    } else {
                        tierLabels[i].setTypeface(regularFont.getTypeface(getContext()));
                    }
                }
            }
        }

        // Once hidden here, the plus separator and icon are never shown again by this class.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusTierSeparator.setVisibility(GONE);
            plusTierIcon.setVisibility(GONE);
        }


        switch (themeMode) {
            case 0:
                basicLabel.setTextColor(basicTextColor);
                plusLabel.setTextColor(plusTextColor);
                premiumLabel.setTextColor(premiumTextColor);
                proLabel.setTextColor(proTextColor);
                break;
            case 1:
                basicLabel.setTextColor(whiteColor);
                plusLabel.setTextColor(whiteColor);
                premiumLabel.setTextColor(whiteColor);
                proLabel.setTextColor(whiteColor);

                // In the dark theme all six dividers become accent-colored bars of
                // tier_dividerheight, set on their existing layout params.
                int dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.tier_dividerheight);
                divider1.getLayoutParams().height = dividerHeight;
                divider1.setBackgroundColor(accentColor);

                divider2.getLayoutParams().height = dividerHeight;
                divider2.setBackgroundColor(accentColor);

                divider3.getLayoutParams().height = dividerHeight;
                divider3.setBackgroundColor(accentColor);

                divider4.getLayoutParams().height = dividerHeight;
                divider4.setBackgroundColor(accentColor);

                divider5.getLayoutParams().height = dividerHeight;
                divider5.setBackgroundColor(accentColor);

                proDivider.getLayoutParams().height = dividerHeight;
                proDivider.setBackgroundColor(accentColor);

                break;
            // In text-only mode the labels are recolored and every tier view is hidden. The
            // per-tier styling below still runs, but its theme switches have no case 2, so only
            // the reset takes effect.
            case 2:
                setTextSectionColor();
                hideTierViews();
                break;
        }

        // Covers each ServiceLevel value from BASIC to PRO except BUSINESS. Each tier is reset,
        // styled according to its flags and, if it is the account's level, decorated.
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }
            resetTierViews(i);
            int tierState  = tierStates[i];
            // With disabled selection off, DISABLED is checked first, so a disabled tier is
            // highlighted even when it is also selected. With it on, the SELECTABLE or SELECTED
            // style is used and DISABLED only dims the tier.
            if (!allowDisabledSelection) {
                if ((tierState & TIER_STATE_DISABLED) > 0) {
                    highlightTier(i);

                } else if ((tierState & TIER_STATE_SELECTABLE) > 0) {
                    applyTierColors(i, false);

                } else if ((tierState & TIER_STATE_SELECTED) > 0) {
                    applyProTierStyle(i, false);
                }
            } else {
                if ((tierState & TIER_STATE_SELECTABLE) > 0) {
                    applyTierColors(i, (tierState & TIER_STATE_DISABLED) > 0);

                } else if ((tierState & TIER_STATE_SELECTED) > 0) {
                    applyProTierStyle(i, (tierState & TIER_STATE_DISABLED) > 0);
                }
            }


            // The mark follows the account's level, not the tier the user tapped.
            if (showCheckMark && selectedLevel.getValue() == i) {
                decorateTier(i);
            }
        }
    }

    /**
     * setColorTheme later switches back to mode 0 or 1.
     */
    public void enableTextOnlyMode() {
        themeMode = 2;
        refreshTiers();
    }

    public int getColor2(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * The containers become GONE but the layer group only INVISIBLE, so the layers keep their
     * space; nothing in this class makes them visible again.
     */
    public void hideTierViews() {
        basicTierContainer.setVisibility(GONE);
        plusTierContainer.setVisibility(GONE);
        premiumTierContainer.setVisibility(GONE);
        proTierContainer.setVisibility(GONE);
        rootLayer.setVisibility(INVISIBLE);
    }

    /**
     * Goes through the tap path, so a disabled tier is refused unless disabled selection is
     * allowed, and the listener is notified. Levels other than the four tiers do nothing.
     */
    public void selectTier(ServiceLevel level) {
        if (level == ServiceLevel.BASIC) {
            tierClickHandler.onClick(basicTierContainer);
        } else if (level == ServiceLevel.PLUS) {
            tierClickHandler.onClick(plusTierContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            tierClickHandler.onClick(premiumTierContainer);
        } else if (level == ServiceLevel.PRO) {
            tierClickHandler.onClick(proTierContainer);
        }
    }

    /**
     * With silent set, the tier is only marked, as setCurrentTier does, and no listener is called.
     */
    public void selectTier(ServiceLevel level, boolean silent) {
        if (silent) {
            setCurrentTier(level);
        } else {
            selectTier(level);
        }
    }

    /**
     * Pulses start 500 ms apart: with startDelay 200 they begin at 200, 700, 1200 and 1700 ms, and
     * since each lasts 1500 ms they overlap.
     */
    public void animateTiers(long startDelay) {
        animateTierPulse(ServiceLevel.BASIC.getValue(), startDelay);
        animateTierPulse(ServiceLevel.PLUS.getValue(), startDelay + 500);
        animateTierPulse(ServiceLevel.PREMIUM.getValue(), startDelay + 1000);
        animateTierPulse(ServiceLevel.PRO.getValue(), startDelay + 1500);

    }

    /**
     * Passing the same object again does nothing; otherwise the redraw is deferred through
     * ThreadUtils.runAfterDelay with a delay of 10 instead of running during this call.
     */
    public void setAccountInfo(AppAccountInfo info) {
        if (account == info) {
            return;
        }
        account = info;
        ThreadUtils.runAfterDelay(10, true, () -> refreshTiers());
    }

    public void setAllowDisabledSelection(boolean value) {
        allowDisabledSelection = value;
    }

    /**
     * Also leaves text-only mode.
     */
    public void setColorTheme(boolean light) {
        lightTheme = light;
        themeMode = (lightTheme ? 0 : 1);
        refreshTiers();
    }

    /**
     * Puts the listener on this view and on every tier container and label, so passing any other
     * listener stops taps from selecting tiers. Passing null clears only this view; the tiers keep
     * their previous listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        if (listener != null) {
            View[] tierViews = {
                    basicTierContainer, plusTierContainer, premiumTierContainer, proTierContainer,
                    basicLabel, plusLabel, premiumLabel, proLabel
            };
            for (View v : tierViews) {
                v.setOnClickListener(listener);
            }
        }
    }

    public void setOnPricingTierViewClickListener(OnTierClickListener listener) {
        tierClickListener = listener;
    }

    /**
     * Keeps only each tier's DISABLED bit, then marks the given level SELECTED and every other
     * tier SELECTABLE; for example, a tier at 5 (SELECTABLE plus DISABLED) becomes 6 when chosen.
     * It does not check DISABLED, redraw or change selectedLevel.
     */
    public void setSelectedLevel(ServiceLevel level) {
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }
            tierStates[i] &= TIER_STATE_DISABLED;
            if (i == level.getValue()) {
                tierStates[i] |= TIER_STATE_SELECTED;
            } else {
                tierStates[i] |= TIER_STATE_SELECTABLE;
            }
        }
    }


    /**
     * Moves the selection to the given tier and redraws, as a tap does, but calls no listener.
     */
    public void setCurrentTier(ServiceLevel level) {
        setSelectedLevel(level);
        refreshTiers();
    }

    /**
     * Takes effect at the next redraw.
     */
    public void setShowCheckMark(boolean checkMark) {
        showCheckMark = checkMark;
    }

    /**
     * The three lower labels share the section color, and PRO uses its highlight color.
     */
    public void setTextSectionColor() {
        basicLabel.setTextColor(getColor2(R.color.tier_section_text_color));
        plusLabel.setTextColor(getColor2(R.color.tier_section_text_color));
        premiumLabel.setTextColor(getColor2(R.color.tier_section_text_color));
        proLabel.setTextColor(getColor2(R.color.pro_highlight_color));
    }

    /**
     * Exactly one of these is called for each accepted tap, after the redraw.
     */
    public interface OnTierClickListener {
        void onBasicSelected();

        void onPlusSelected();

        void onPremiumSelected();

        void onProSelected();
    }

    /**
     * Lookup result only: it points at the layout's views and keeps no state between calls.
     */
    private class TierViews {
        public String name;
        public int textColor;
        public int strokeColor;
        public View topView;
        public View middleView;
        public View bottomView;
        public View leftGradientView;
        public View rightGradientView;
        public TextView label;
        public ViewGroup container;
    }
}
