/*
 * Shows four pricing tiers (basic, plus, premium and pro) as clickable buttons inflated from one
 * layout, and redraws their backgrounds, alpha, elevation, check icons and label styles for a
 * selected service level. Per-tier state lives in tierStates as bit flags: setSelectedLevel sets
 * the selected and unselected bits, and drawTiers sets the disabled bit for lower levels before
 * dimming or adjusting each tier. Clicks reach tierClickHandler through the overridden
 * setOnClickListener, which updates tierStates, redraws from the account's service level and
 * reports the chosen tier to a PricingTierViewListener. The account comes from a hosting
 * EvernotePreferenceActivity or from setAccountInfo; without one, updateTiers draws nothing.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account2.ServiceLevel;
import com.evernote.android.font.AppFont;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.Account2;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.LocaleUtil;
import com.evernote.util.SystemServices;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.scannable.R;
import logging2.TagLogger;

public class RedesignPricingTierView extends RelativeLayout {

  private static final TagLogger LOG = TagLogger.forTag(RedesignPricingTierView.class.getSimpleName());

  // Account info for the pricing tier
  private AppAccountInfo account;

  // Color properties
  private int basicColor;
  private int basicTextColor;

  private int plusColor;
  private int plusTextColor;

  private int premiumColor;
  private int premiumTextColor;

  private int proColor;
  private int proTextColor;


  /**
   * Bundles one tier's name, colors and views so that the per-tier helpers can work from a level
   * value instead of four separate sets of fields.
   */
  private class TierHolder {
    public String tierName;
    public int color;
    public int textColor;

    public TextView label;
    public ImageView icon;
    public ImageView badge;
  }

  // Widget Components
  private Context context;
  private DisplayMetrics displayMetrics;
  /**
   * When true, tiers marked disabled can still be clicked and are drawn through the selection and
   * alpha paths instead of being dimmed.
   */
  protected boolean allowDisabledSelection;
  private ViewGroup rootView;

  public ViewGroup basicTier;
  public ViewGroup plusTier;
  public ViewGroup premiumTier;
  public ViewGroup proTier;

  protected TextView basicLabel;
  protected TextView plusLabel;
  protected TextView premiumLabel;
  protected TextView proLabel;

  protected ImageView basicCheck;
  protected ImageView plusCheck;
  protected ImageView premiumCheck;
  protected ImageView proCheck;

  protected ImageView basicBadge;
  protected ImageView plusBadge;
  protected ImageView premiumBadge;
  protected ImageView proBadge;

  protected PricingTierViewListener tierClickListener;

  private final float disabledAlpha = 0.54f;

  // typefaces
  private AppFont regularTypeface = AppFont.ROBOTO_REGULAR;
  private AppFont mediumTypeface = AppFont.ROBOTO_MEDIUM;
  private boolean useCustomFonts;

  /**
   * Holds the level most recently passed to drawTiers.
   */
  private ServiceLevel selectedLevel = ServiceLevel.BASIC;

  /**
   * Indexed by ServiceLevel value. Bit 0x1 marks an unselected tier, 0x2 the selected tier and 0x4
   * a disabled one. The disabled bit can sit alongside either of the others, for example 0x5 for a
   * disabled, unselected tier or 0x6 for a disabled, selected one.
   */
  private int[] tierStates = new int[]{ 0, 1, 1, 1, 0, 1 }; // bitfields mapped to tier number

  private final int tierCount = ServiceLevel.PRO.getValue() + 1;

  public RedesignPricingTierView(Context context) {
    this(context, null);
  }

  public RedesignPricingTierView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RedesignPricingTierView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs){
    this.context = context;

    // The account is only taken from a hosting EvernotePreferenceActivity; any other host must
    // call setAccountInfo before tiers are drawn.
    if (context instanceof EvernotePreferenceActivity) {
      Account2 a = ((EvernotePreferenceActivity)context).getAccount();
      if (a != null)
        this.account = a.getAccountInfo();
    }

    loadTierColors();

    displayMetrics = new DisplayMetrics();
    SystemServices.getWindowManager(this.context).getDefaultDisplay().getMetrics(displayMetrics);

    // Inflated without a parent, then added at the end of init with explicit match-parent width
    // and wrap-content height.
    rootView  = (ViewGroup) SystemServices.getLayoutInflater(context).inflate(R.layout.redesign_pricing_tiers_map, null);

    basicTier = rootView.findViewById(R.id.rpt_btn_basic);
    plusTier = rootView.findViewById(R.id.rpt_btn_plus);
    premiumTier = rootView.findViewById(R.id.rpt_btn_premeium);
    proTier  = rootView.findViewById(R.id.rpt_btn_pro);

    basicLabel = rootView.findViewById(R.id.rpt_text_basic);
    plusLabel = rootView.findViewById(R.id.rpt_text_plus);
    premiumLabel = rootView.findViewById(R.id.rpt_text_premium);
    proLabel  = rootView.findViewById(R.id.rpt_text_pro);

    basicBadge = rootView.findViewById(R.id.rpt_badge_basic);
    plusBadge = rootView.findViewById(R.id.rpt_badge_plus);
    premiumBadge = rootView.findViewById(R.id.rpt_badge_premium);
    proBadge  = rootView.findViewById(R.id.rpt_badge_pro);

    basicCheck = rootView.findViewById(R.id.rpt_check_basic);
    plusCheck = rootView.findViewById(R.id.rpt_check_plus);
    premiumCheck = rootView.findViewById(R.id.rpt_check_premium);
    proCheck  = rootView.findViewById(R.id.rpt_check_pro);

    // Pro visibility follows the active or default account from the account manager, not the
    // account field set above.
    if(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isProTierAvailable()) {
      proTier.setVisibility(VISIBLE);
    } else {
      proTier.setVisibility(GONE);
    }

    // tierClickHandler is a field initializer, so it is already assigned when the constructor body
    // reaches init. The override forwards it to the four tier views, so this call must come after
    // those views are looked up.
    this.setOnClickListener(tierClickHandler);

    updateTiers();

    // Add the inflated layout to this view
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.addView(rootView, params);

  }

  private void loadTierColors(){
    basicColor = getTierColor(R.color.basic_tier_gray);
    basicTextColor = getTierColor(R.color.basic_tier_gray_alpha);
    plusColor = getTierColor(R.color.plus_tier_blue);
    plusTextColor = getTierColor(R.color.plus_tier_blue_alpha);
    premiumColor = getTierColor(R.color.premium_tier_green);
    premiumTextColor = getTierColor(R.color.premium_tier_green_alpha);
    proColor = getTierColor(R.color.pro_tier_ship_gray);
    proTextColor = getTierColor(R.color.pro_tier_ship_gray_alpha);
  }


  /**
   * For any level other than the four shown tiers, such as BUSINESS, this returns a holder with
   * null views and zero colors, so callers must pass only those four.
   */
  private TierHolder getTierHolder(int tierLevel){

    TierHolder th = new TierHolder();

    if (tierLevel == ServiceLevel.BASIC.getValue()) {
      th.tierName = ServiceLevel.BASIC.name();
      th.color = basicColor;
      th.textColor = basicTextColor;
      th.label = basicLabel;
      th.icon = basicCheck;
      th.badge = basicBadge;
    } else if(tierLevel == ServiceLevel.PLUS.getValue()){
      th.tierName = ServiceLevel.PLUS.name();
      th.color = plusColor;
      th.textColor = plusTextColor;
      th.label = plusLabel;
      th.icon = plusCheck;
      th.badge = plusBadge;
    } else if(tierLevel == ServiceLevel.PREMIUM.getValue()){
      th.tierName = ServiceLevel.PREMIUM.name();
      th.color = premiumColor;
      th.textColor = premiumTextColor;
      th.label = premiumLabel;
      th.icon = premiumCheck;
      th.badge = premiumBadge;
    } else if(tierLevel == ServiceLevel.PRO.getValue()){
      th.tierName = ServiceLevel.PRO.name();
      th.color = proColor;
      th.textColor = proTextColor;
      th.label = proLabel;
      th.icon = proCheck;
      th.badge = proBadge;
    }

    return th;
  }

  private void resetTier(int tierLevel) {
  }

  private void applyTierSelection(int tierLevel, boolean disabled) {
  }

  /**
   * Basic uses its own disabled gray for the label, while the other tiers fall back to their alpha
   * text color. The icon and badge drop to 0.54 alpha, the same value as disabledAlpha.
   */
  private void dimTier(int tierLevel) {
    TierHolder tierHolder = getTierHolder(tierLevel);

    if (tierLevel == ServiceLevel.BASIC.getValue()) {
      int dimmedTextColor = getTierColor(R.color.basic_tier_gray_disabled);
      tierHolder.label.setTextColor(dimmedTextColor);
    } else {
      tierHolder.label.setTextColor(tierHolder.textColor);
    }
    tierHolder.icon.setAlpha(0.54f);
    tierHolder.badge.setAlpha(0.54f);
  }

  /**
   * Runs the selection step for the tier, then sets icon and badge alpha to 0.54 when disabled and
   * 1.0 otherwise.
   */
  private void updateTierAlpha(int tierLevel, boolean disabled) {
    TierHolder tierHolder = getTierHolder(tierLevel);

    applyTierSelection(tierLevel, disabled);

    tierHolder.icon.setAlpha(disabled ? 0.54f : 1.0f);
    tierHolder.badge.setAlpha(!disabled ? 1.0f : 0.54f);
  }

  /**
   * Replaces v's background with a new oval filled with fillColor and outlined in strokeColor,
   * with a stroke strokeWidth pixels wide.
   */
  public static void setColorAndStroke(View v, int fillColor, int strokeWidth, int strokeColor) {
    GradientDrawable g = new GradientDrawable();
    g.setShape(GradientDrawable.OVAL);
    g.setColor(fillColor);
    g.setStroke(strokeWidth, strokeColor);

    ViewUtils.setBackgroundSafely(v, g);
  }

  public void updateTiers() {
    if (isInEditMode()) {
      return;
    }

    // With no account set, nothing is redrawn; otherwise the tiers are drawn from the account's
    // current service level.
    if (account != null)
      drawTiers(account.getServiceLevel(), true);
  }

  public void drawTiers(ServiceLevel selectedLevel, boolean forceDraw) {

    if (isInEditMode()) {
      return;
    }

    // Guards against drawing before init has inflated the layout.
    if (rootView == null) {
      LOG.warn("drawTiers - mRootView is null; aborting!");
      return;
    }

    this.selectedLevel = selectedLevel;

    // Levels below the selected one get the disabled bit, and the next loop clears it from the
    // selected level to the end of the array. For example, a tier below the selection at 0x1
    // becomes 0x5, and the selected tier at 0x6 becomes 0x2.
    for (int tierLevel = ServiceLevel.BASIC.getValue(); tierLevel < this.selectedLevel.getValue(); tierLevel++) {
      // mark as disabled
      tierStates[tierLevel] |= 0x4;
    }
    for (int tierLevel = this.selectedLevel.getValue(); tierLevel < tierStates.length; tierLevel++) {
      // unmark as disabled
      tierStates[tierLevel] &= ~0x4;
    }

    if (useCustomFonts) {
      final TextView[] labels = new TextView[]{
              basicLabel,
              plusLabel,
              premiumLabel,
              null,
              proLabel
      };

      // The label at index i reads tierStates[i + 1], and the null slot keeps the array aligned
      // and is skipped. Only a state exactly equal to 0x2 (selected, with no disabled bit) gets
      // the medium typeface.
      for(int i = 0; i < labels.length; i++) {
        if (labels[i] != null) {
          if (tierStates[i + 1] == 0x2) {  // we're off by one (no business)
            labels[i].setTypeface(mediumTypeface.getTypeface(getContext()));
          } else {
            labels[i].setTypeface(regularTypeface.getTypeface(getContext()));
          }
        }
      }
    }

    // BUSINESS is skipped because getTierHolder has no views for it.
    for (int tierLevel = ServiceLevel.BASIC.getValue(); tierLevel <= ServiceLevel.PRO.getValue(); tierLevel++) {
      if (tierLevel == ServiceLevel.BUSINESS.getValue()) {
        // Business is not shown in the pricing screen
        continue;
      }

      resetTier(tierLevel);

      final int tierState = tierStates[tierLevel];

      // When disabled selection is allowed, the disabled bit only changes how a tier is drawn.
      // Otherwise it takes priority over the selection bits and the tier is dimmed.
      if (allowDisabledSelection) {
        if ((tierState & 0x1) > 0) {
          applyTierSelection(tierLevel, (tierState & 0x4) > 0);
        } else if ((tierState & 0x2) > 0) {
          updateTierAlpha(tierLevel, (tierState & 0x4) > 0);
        }
      } else {
        // when allowDisabledSelection is false, disabled tiers are dimmed
        if ((tierState & 0x4) > 0) {
          dimTier(tierLevel);
        } else if ((tierState & 0x1) > 0){
          applyTierSelection(tierLevel, false);
        } else if ((tierState & 0x2) > 0) {
          updateTierAlpha(tierLevel, false);
        }
      }
    }

    // Only the tier matching the selected level gets its highlight background; the other tiers
    // share the plain section background.
    final int basicBd = selectedLevel == ServiceLevel.BASIC ? R.drawable.redesign_settings_section_bg_basic : R.drawable.redesign_settings_section_bg;
    final int plusBd = selectedLevel == ServiceLevel.PLUS ? R.drawable.redesign_settings_section_bg_plus : R.drawable.redesign_settings_section_bg;
    final int premiumBd = selectedLevel == ServiceLevel.PREMIUM ? R.drawable.redesign_settings_section_bg_premium : R.drawable.redesign_settings_section_bg;
    final int proBd = selectedLevel == ServiceLevel.PRO ? R.drawable.redesign_settings_section_bg_pro : R.drawable.redesign_settings_section_bg;



    basicTier.setBackgroundResource(basicBd);
    plusTier.setBackgroundResource(plusBd);
    premiumTier.setBackgroundResource(premiumBd);
    proTier.setBackgroundResource(proBd);

    // All four tiers are reset to half alpha and no elevation, then the switch raises only the
    // selected one. A level without a button, such as BUSINESS, leaves all four at the reset
    // values.
    final float alphaUnselected = 0.5f;
    basicTier.setAlpha(alphaUnselected);
    plusTier.setAlpha(alphaUnselected);
    premiumTier.setAlpha(alphaUnselected);
    proTier.setAlpha(alphaUnselected);

    basicTier.setElevation(0);
    plusTier.setElevation(0);
    premiumTier.setElevation(0);
    proTier.setElevation(0);

    switch(this.selectedLevel) {
      case BASIC:
        basicTier.setAlpha(1.0f);
        basicTier.setElevation(10.0f);
        break;
      case PLUS:
        plusTier.setAlpha(1.0f);
        plusTier.setElevation(10.0f);
        break;
      case PREMIUM:
        premiumTier.setAlpha(1.0f);
        premiumTier.setElevation(10.0f);
        break;
      case PRO:
        proTier.setAlpha(1.0f);
        proTier.setElevation(10.0f);
        break;
      default:
        break;
    }

    final int basicCk = (selectedLevel == ServiceLevel.BASIC) ? R.drawable.ic_account_basic_selected : R.drawable.ic_account_basic_unselect;
    final int plusCk = selectedLevel == ServiceLevel.PLUS ? R.drawable.ic_account_plus_selected : R.drawable.ic_account_plus_unselect;
    final int premiumCk = selectedLevel == ServiceLevel.PREMIUM ? R.drawable.ic_account_premium_selected : R.drawable.ic_account_premium_unselect;
    final int proCk = selectedLevel == ServiceLevel.PRO ? R.drawable.ic_account_pro_selected : R.drawable.ic_account_pro_unselect;

    basicCheck.setImageResource(basicCk);
    plusCheck.setImageResource(plusCk);
    premiumCheck.setImageResource(premiumCk);
    proCheck.setImageResource(proCk);


    // Label text size depends on the locale
    final int textSize = !LocaleUtil.isEnglish() ? 12 : 10;

    basicLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    plusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    premiumLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    proLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

  }

  public int getTierColor(int colorId) {
    return context.getResources().getColor(colorId);
  }

  /**
   * Passing the same reference does nothing. A new account triggers updateTiers through
   * ThreadUtils.runAfterDelay with a delay of 10 rather than redrawing inline.
   */
  public void setAccountInfo(AppAccountInfo ai) {
    if (account == ai) {
      return;
    }

    account = ai;
    ThreadUtils.runAfterDelay(10L, true, new Runnable() {
      @Override
      public void run() {
        updateTiers();
      }
    });
  }

  public void setAllowDisabledSelection(boolean allowDisabledSelection) {
    this.allowDisabledSelection = allowDisabledSelection;
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // A null listener clears only this view's own listener; the tier buttons keep the listener
    // they already had.
    super.setOnClickListener(l);

    if (l != null) {
      final View[] tierButtons = new View[]{
              basicTier,
              plusTier,
              premiumTier,
              proTier
      };

      for (View tierButton : tierButtons) {
        tierButton.setOnClickListener(l);
      }
    }
  }

  /**
   * Maps the clicked tier view to its level; a click from any other view is ignored.
   */
  private OnClickListener tierClickHandler = new OnClickListener() {
    @Override
    public void onClick(View view) {
      ServiceLevel selectedLevel = null;

      if (view == basicTier) {
        selectedLevel = ServiceLevel.BASIC;
      } else if (view == plusTier) {
        selectedLevel = ServiceLevel.PLUS;
      } else if (view == premiumTier) {
        selectedLevel = ServiceLevel.PREMIUM;
      } else if (view == proTier) {
        selectedLevel = ServiceLevel.PRO;
      } else {
        return;
      }

      // Without disabled selection, a click on a tier carrying the 0x4 bit does nothing.
      if (!allowDisabledSelection && (tierStates[selectedLevel.getValue()] & 0x4) > 0) {
        return;
      }

      // setSelectedLevel records the click in tierStates, while updateTiers redraws from the
      // account's service level and does nothing when no account is set.
      setSelectedLevel(selectedLevel);

      updateTiers();

      // The listener gets exactly one callback for each accepted click, after the redraw.
      if (tierClickListener != null) {
        if (selectedLevel == ServiceLevel.BASIC) {
          tierClickListener.onBasicSelected();
        } else if (selectedLevel == ServiceLevel.PLUS) {
          tierClickListener.onPlusSelected();
        } else if (selectedLevel == ServiceLevel.PREMIUM) {
          tierClickListener.onPremiumSelected();
        } else if (selectedLevel == ServiceLevel.PRO) {
          tierClickListener.onProSelected();
        }
      }
    }
  };

  public void setOnPricingTierViewClickListener(PricingTierViewListener ptvListener) {
    this.tierClickListener = ptvListener;
  }

  /**
   * Keeps only each shown tier's disabled bit, then adds 0x2 to the chosen level and 0x1 to the
   * others. For example, a tier at 0x5 becomes 0x6 if it is chosen. Only the state changes;
   * nothing is redrawn.
   */
  public void setSelectedLevel(ServiceLevel selectedLevel) {
    for (int tierLevel = ServiceLevel.BASIC.getValue(); tierLevel <= ServiceLevel.PRO.getValue(); tierLevel++) {
      if (tierLevel == ServiceLevel.BUSINESS.getValue()) {
        // Business is not shown in the pricing screen
        continue;
      }

      tierStates[tierLevel] &= 0x4;

      if (tierLevel == selectedLevel.getValue()) {
        tierStates[tierLevel] |= 0x2;
      } else {
        tierStates[tierLevel] |= 0x1;
      }
    }
  }

  /**
   * Overrides the label colors, gray for three tiers and gold for pro; a later dimTier call from
   * drawTiers can replace them.
   */
  public void setTextSectionColor(){
    
    basicLabel.setTextColor(getTierColor(R.color.gray_9a));
    plusLabel.setTextColor(getTierColor(R.color.gray_9a));
    premiumLabel.setTextColor(getTierColor(R.color.gray_9a));
    proLabel.setTextColor(getTierColor(R.color.pro_light_gold));

  }

  public interface PricingTierViewListener {
    void onBasicSelected();
    void onPlusSelected();
    void onPremiumSelected();
    void onProSelected();
  }
}
