/*
 * Shows the features of the plus or premium tier and lets the user activate a promo. onCreate gets
 * the string formatter, then init() picks the promo, binds text, colours and feature rows, and
 * wires the two buttons. Activation either opens the promo URL in PromoWebActivity, whose result
 * goes to the DebugConfig helper, or goes to that helper directly. onPromoActivated() switches the
 * screen to its success state. The destroyed, launching and activated flags guard callbacks
 * against a finished activity, double launches and a repeated activation. The helper and the
 * launching flag survive configuration changes, because the activity retains itself as the
 * non-configuration instance.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.component.ComponentFinder;
import com.evernote.Evernote;
import com.evernote.android.font.AppFont;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.PromoWebActivity;
import com.evernote.messages.MessageManager;
import com.evernote.ui.BetterActivity;
import com.evernote.ui.tiers.BaseFeatureListItem;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.DebugConfig;
import com.evernote.util.PromoManager;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.evernote.tiers.Feature;
import com.evernote.tiers.ServiceLevelFeatures;

import java.util.Timer;

import account2.ServiceLevel;
import logging2.TagLogger;

/**
 * Activity to show the features of a plus/premium subscription and allow the user to
 * activate a promo that gives a plus/premium subscription.
 */
public class PromoEducationActivity extends BetterActivity {
  protected static final TagLogger logger = TagLogger.forTag(PromoEducationActivity.class.getSimpleName());

  /**
   * The promo we are activating.
   */
  protected PromoManager.PromoInfo promo = null;

  /**
   * Promo manager.
   */
  private PromoManager promoManager = null;


  /**
   * Holds the activation status title and message read by dialog 827. After a configuration change
   * it is moved over from the retained instance and re-attached.
   */
  protected DebugConfig promoHelper;

  /**
   * Set in onDestroy. Async results check it before touching UI or restarting activation.
   */
  protected boolean destroyed;
  private boolean resumed;

  private View rootLayout;
  private View headerView;
  private View footerView;
  private View successView;

  private TextView titleText;
  private TextView bodyText;

  private LinearLayout featureList;

  private TextView activateButton;
  private TextView declineButton;
  private PluralFormatter stringFormatter;

  private Timer timer;

  private boolean isPlus;

  /**
   * Flag for whether promo has been successfully activated.
   */
  private boolean activated = false;

  /**
   * Flag for whether the activation has already been started.
   */
  private boolean launching = false;

  private void bindViews() {
    titleText = findViewById(R.id.title);
    bodyText = findViewById(R.id.body1);
    activateButton = findViewById(R.id.button_activate);
    declineButton = findViewById(R.id.button_cancel);

    rootLayout = findViewById(R.id.base_layout);
    headerView = findViewById(R.id.header);
    footerView = findViewById(R.id.footer);
    successView = findViewById(R.id.success);

    featureList = findViewById(R.id.feature_view);
  }

  /**
   * Throws when no promo can be resolved. onCreate catches this, shows a generic error and
   * finishes. Promos are resolved in order: by the promo_prefix extra; then as a test promo when
   * TEST_SERVICE_LEVEL_EXTRA is present outside a restricted build (defaulting to PLUS); then as
   * the first unused promo for the account.
   */
  private void init(Bundle state) throws Exception {

    // Get the config from a previous config change
    final PromoEducationActivity previousInstance = (PromoEducationActivity) getLastCustomNonConfigurationInstance();
    if (previousInstance != null) {
      promoHelper = previousInstance.promoHelper;
      launching = previousInstance.launching;

      if (promoHelper != null) {
        promoHelper.attach(this);
      }
    } else {
      promoHelper = new DebugConfig();
    }

    promoManager = PromoManager.getInstance(getApplicationContext());

    Intent intent = getIntent();
    String promoPrefix = intent.getStringExtra("promo_prefix");
    promo = promoManager.getPromo(promoPrefix);
    if (promo == null && intent.hasExtra("TEST_SERVICE_LEVEL_EXTRA") && !Evernote.isRestrictedBuild()) {
      promo = PromoManager.getInstance(this).createTestPromo(ServiceLevel.findByValue(
          intent.getIntExtra("TEST_SERVICE_LEVEL_EXTRA", ServiceLevel.PLUS.getValue())));
    } else if (promo == null) {
      promo = (PromoManager.PromoInfo) PromoManager.getInstance(this).getUnusedPromos(getAccount()).get(0);
    }

    if (promo == null) {
      logger.error("init - mPromo is null; finishing activity");
      throw new Exception("mPromo is null");
    }

    // isPlus chooses the colours, the feature list and the service level bound to each item. A
    // promo that is not plus level is treated as premium.
    isPlus = promo.isPlusLevel();
    bindViews();
    bindPromoText();

    // Email promos can't be declined here, so only the activate button remains.
    if (promo.isEmailPromo()) {
      declineButton.setVisibility(View.GONE);
    }

    declineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        promo.hide();
        Tracker.trackEvent("promotion", "partnership_offer", "not_now", 0L);
        DebugConfig.trackPromoEvent(promo, "dismissed_promotion", false);
        finish();
      }
    });

    activateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.trackEvent("promotion", "partnership_offer", "activate", 0L);
        DebugConfig.trackPromoEvent(promo, "accepted_promotion", false);
        startActivation();
      }
    });

    destroyed = false;

    // Restores a completed activation after recreation. The check further down then shows the
    // success state again instead of tracking a fresh view.
    if (state != null) {
      activated = state.getBoolean("promo_activated", false);
    }

    int mainBg;
    int footerBg;

    if (isPlus) {
      mainBg = R.color.account_item_bg_plus_image_ring;
      footerBg = R.color.promo_footer_plus_bg;
    } else {
      mainBg = R.color.account_item_bg_premium_image_ring;
      footerBg = R.color.promo_footer_premium_bg;
    }

    rootLayout.setBackgroundResource(mainBg);
    headerView.setBackgroundResource(mainBg);
    footerView.setBackgroundResource(footerBg);
    successView.setBackgroundResource(mainBg);

    activateButton.setTypeface(AppFont.ROBOTO_MEDIUM.getTypeface(this));
    // The button text uses the page colour so the buttons match the header and background. Plus
    // and premium each pick their own pair of colour resources.
    activateButton.setTextColor(getResources().getColor(mainBg));
    declineButton.setTypeface(AppFont.ROBOTO_MEDIUM.getTypeface(this));
    declineButton.setTextColor(getResources().getColor(mainBg));

    LayoutInflater layoutInflater = SystemServices.getLayoutInflater(this);
    // Each row is inflated without being attached, then bound to the tier's service level and
    // added by hand. The list grows by one row per feature in the chosen tier.
    for (Feature feature : isPlus ? ServiceLevelFeatures.getPlusFeatures() : ServiceLevelFeatures.getPremiumFeatures()) {
      final BaseFeatureListItem item = (BaseFeatureListItem) layoutInflater.inflate(R.layout.promo_feature_list_item,
          featureList, false);
      item.bind(isPlus ? ServiceLevel.PLUS : ServiceLevel.PREMIUM, feature, null);
      featureList.addView(item);
    }

    if (activated) {
      onPromoActivated(getAccount().getAccountInfo());
    } else {
      DebugConfig.trackPromoEvent(promo, "saw_promotion", true);
    }
  }

  /**
   * stringFormatter must be set before this runs, which is why onCreate sets it ahead of init.
   * Points promos fill N with the point count. Other promos fill N with the months and
   * SUBSCRIPTION with "0" for plus or "1" for premium. For example, a 3-month plus promo gets
   * N="3" and SUBSCRIPTION="0".
   */
  private void bindPromoText() {
    if (promo.hasPoints()) {
      this.titleText.setText(getString(R.string.points_earned));
      this.bodyText.setText(stringFormatter.format(R.string.partner_congrats,
          "N", Integer.toString(promo.getPoints()),
          "PARTNER", String.valueOf(promo.title)));
      activateButton.setText(getString(R.string.ok));
    } else {
      boolean isPlusServiceLevel = promo.isPlusLevel();
      int titleText = isPlusServiceLevel ? R.string.plus_edu_title : R.string.premium_edu_title;
      this.titleText.setText(titleText);

      String message;
      if (promo.isEmailPromo()) {
        message = getString(R.string.partner_congrats_mac_windows_short);
      } else {
        message = getString(R.string.partner_congrats_mac_windows);
      }
      this.bodyText.setText(stringFormatter.format(message,
          new String[]{"N", Integer.toString(promo.getMonths()),
              "SUBSCRIPTION", isPlusServiceLevel ? "0" : "1",
              "PARTNER", String.valueOf(promo.title)}));
      activateButton.setText(getString(promo.isEmailPromo() ? R.string.sign_up : R.string.ok_activate));
    }
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // -1 is Activity.RESULT_OK. Only a successful return from the PromoWebActivity launch (request
    // 1) is processed, and only while the activity is still alive.
    if (-1 == resultCode) {
      if (requestCode == 1 && !isFinishing() && !destroyed &&
          data.hasExtra("URL_RESPONSE")) {
        // The response travels as an enum ordinal. A missing extra falls back to Retry's ordinal.
        PromoManager.ActivationResponse response = PromoManager.ActivationResponse.values()
            [data.getIntExtra("URL_RESPONSE", PromoManager.ActivationResponse.Retry.ordinal())];
        promoHelper.processActivation(this, promo, response);
      }
    } else if (requestCode == 1) {
      // The web page was closed without success. Clearing launching lets the activate button start
      // again.
      launching = false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Fetched before super.onCreate and init, because bindPromoText in init formats through it.
    stringFormatter = ComponentFinder.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.promo_education);

    try {
      init(savedInstanceState);
    } catch (Exception e) {
      logger.error("onCreate - exception thrown in init: ", e);
      ToastUtils.show(R.string.generic_error, Toast.LENGTH_SHORT);
      finish();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // Status dialog for the activation result, built from promoHelper's title and message.
      // Because the cancel listener calls removeDialog, the next show rebuilds it with the current
      // message.
      case 827: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        int positiveButton = R.string.ok;

        builder.setTitle(promoHelper.statusTitle).setMessage(promoHelper.statusMessage);

        // For the insufficient-points error, the positive button retries activation and the other
        // button becomes Cancel. Otherwise there is a single OK button. launching is cleared first
        // so that startActivation doesn't return early.
        if (getString(R.string.insufficient_points_error_body).equals(promoHelper.statusMessage)) {
          builder.setPositiveButton(R.string.promos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              promoHelper.statusMessage = null;
              if (!isFinishing() && !destroyed) {
                launching = false;
                startActivation();
              }
            }
          });

          positiveButton = R.string.cancel;
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            // Any dismissal by cancel clears the message, drops the cached dialog and closes the
            // activity. The negative button reaches here through dialog.cancel().
            promoHelper.statusMessage = null;
            try {
              removeDialog(827);
              finish();
            } catch (Exception e) {
            }
          }
        });

        builder.setNegativeButton(positiveButton, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
            promoHelper.statusMessage = null;

          }
        });

        return builder.create();
      }
      // Progress dialog shown while an activation runs. The user can't cancel it, so it stays
      // until code dismisses it.
      case 828: {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.promo_progress_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
      }
      default:
        return super.onCreateDialog(id);
    }
  }

  @Override
  public void onDestroy() {
    destroyed = true;

    try {
      // Cancelled and cleared so no scheduled task outlives the activity. Any error from this is
      // logged rather than thrown.
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
    } catch (Throwable t) {
      logger.error("", t);
    }

    super.onDestroy();
  }

  /**
   * Called when an activity is told to go to the background
   */
  @Override
  protected void onPause() {
    resumed = false;

    super.onPause();
  }

  /**
   * Called when the activity is brought back from the background
   */
  @Override
  protected void onResume() {
    resumed = true;
    super.onResume();

    if (isPlus) {
      ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.promo_footer_plus_bg));
    } else {
      ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.promo_footer_premium_bg));
    }

    // now check if our activation result was still valid
    if (promo != null && !activated && DebugConfig.isAlreadyActivated(promo)) {
      if (DebugConfig.DEBUG) {
        logger.warn("onResume - user hit sanity check with already activated promo; finishing activity");
      }
      ToastUtils.showLong(R.string.promotion_sanity_check_fail);
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only the activated flag goes in the bundle. The helper and launching travel through the
    // retained instance instead.
    outState.putBoolean("promo_activated", activated);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Tracker.trackPageView("/partnership");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Once activated, leaving the screen ends it. The user doesn't come back to a finished promo.
    if (activated) {
      if (DebugConfig.DEBUG) {
        logger.debug("onStop - mActivated is true so finishing activity");
      }
      finish();
    }
  }

  /**
   * Returning the activity itself lets init read promoHelper and launching from the old instance
   * after a configuration change.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    return this;
  }

  /**
   * Called when the promo has been activated successfully.  Updates the view to show
   * a success message.
   */
  public void onPromoActivated(@NonNull final AppAccountInfo accountInfo) {
    if (DebugConfig.DEBUG) {
      logger.debug("activationDone - called");
    }

    // Marked first, so that the onResume sanity check recognises this promo as activated. The user
    // refresh runs off the main thread, and any failure there is only logged in debug builds.
    DebugConfig.markActivated(promo);

    // refresh the users account
    // asynchronously so we don't block UI interaction
    ThreadUtils.runOnBackgroundThread(new Runnable() {
      @Override
      public void run() {
        try {
          SyncService.refreshUser(EvernoteService.getSession2(PromoEducationActivity.this, accountInfo));
        } catch (Exception e) {
          if (DebugConfig.DEBUG) {
            logger.error("activationDone - exception thrown calling " + "refreshUserAndPremiumInfo: ", e);
          }
        }
      }
    });

    MessageManager.getInstance2().refreshCards();

    // Setting activated makes onStop finish the activity and onSaveInstanceState keep the success
    // state. Clearing launching ends the in-progress guard.
    activated = true;
    launching = false;

    declineButton.setVisibility(View.GONE);
    activateButton.setText(R.string.partner_activated);
    // Gives the activate button a fixed width from promo_education_button_width and full parent
    // height. After this, tapping it just closes the screen.
    final int newWidth = (int) getResources().getDimension(R.dimen.promo_education_button_width);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    params.width = (int) getResources().getDimension(R.dimen.promo_education_button_width);
    activateButton.setLayoutParams(params);

    activateButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    successView.setVisibility(View.VISIBLE);
  }

  /**
   * Called when the activation button is tapped to activate the promo.
   * <p/>
   * Check if the promo is a special test promo and if so activate it locally, otherwise open the promo's
   * web page or hand the promo to the activation helper.
   */
  protected void startActivation() {
    // Stops a second launch while one is pending. Test promos skip this path and never set
    // launching.
    if (launching) {
      return;
    }

    PromoManager.PromoInfo promo = this.promo;
    boolean isTestPromo = promo.isTestPromo;
    // After 1000 ms, onPromoActivated runs with the current account. No network call is made.
    if (isTestPromo) {
      // Simulate a successful activation. Let the user actually see something happen.
      mParentHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          onPromoActivated(getAccount().getAccountInfo());
        }
      }, 1000L);
    } else {
      launching = true;
      // A non-empty message is treated as a URL and opened in PromoWebActivity with request code
      // 1, which onActivityResult handles. With no URL, the helper activates directly, passing a
      // null response.
      if (!TextUtils.isEmpty(promo.message)) {
        final Intent intent = new Intent(this, PromoWebActivity.class);
        intent.putExtra("URL", this.promo.message);
        startActivityForResult(intent, 1);
      } else {
        promoHelper.processActivation(this, this.promo, null);
      }
    }
  }

  public boolean isActivityDestroyed() {
    return destroyed;
  }
}
