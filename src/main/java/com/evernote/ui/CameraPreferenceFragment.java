/*
 * Builds the camera settings from an XML resource, then removes or disables entries by feature
 * checks: video capture, multishot, the page-camera extras, the business-cards link and the PDF
 * result type. Most toggles only record a tracking event when clicked. Save-to-gallery needs
 * storage permission. Turning it on without permission cancels the change and requests it, and a
 * later grant or a return from the explanation screen checks the box. The fragment registers as a
 * permission callback in onCreate and removes itself in onDestroy, and onResume refreshes the
 * upsell badge on the business-cards entry.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.daltetro.R;

import logging2.TagLogger;
import account2.ServiceLevel;

public class CameraPreferenceFragment extends EvernotePreferenceFragment
{
  protected static final TagLogger LOG = TagLogger.forClass(CameraPreferenceFragment.class);

  private TwoStatePreference saveToGalleryPreference;

  /**
   * Shows the premium upsell badge for non-premium accounts and clears it otherwise. Returns
   * quietly when onCreate removed the entry because the feature is not promoted.
   */
  protected void updateBusinessCardsBadge()
  {
    EvernotePreference bcBadgePref = (EvernotePreference)findPreference("business_cards");
    if (bcBadgePref == null) {
      return;
    }

    if (!(getAccount().getAccountInfo().isPremium())) {
      bcBadgePref.enableUpsellBadge(this.activity, ServiceLevel.PREMIUM, "perm_businesscard_button_settings", "SCAN_BIZ_CARDS");
    } else {
      bcBadgePref.disableUpsellBadge();
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 8290 returns an Explanation extra. On OK with either storage explanation, the box is
    // checked directly. setChecked does not call the change listener, so no new permission request
    // is made.
    switch (requestCode) {
    case 8290:
      if ((resultCode == Activity.RESULT_OK) && (data != null)) {
        PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation)data
                .getSerializableExtra("EXTRA_EXPLANATION");
        if ((explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED) ||
                (explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED))
          this.saveToGalleryPreference.setChecked(true);
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Stores the default camera result type when none exists yet. This runs before the XML is
    // inflated, so the result-type entry finds a stored value.
    if (!PrefKeys.cameraResultType.exists())
    {
      int value = PrefKeys.cameraResultType.getDefaultValue();
      PrefKeys.cameraResultType.setValueNow(value);
    }

    addPreferencesFromResource(R.xml.camera_preferences);

    if (!(getAccount().isInvalidated())) {
      ToastUtils.show(R.string.invalid_account, Toast.LENGTH_SHORT);
      this.activity.finish();
      return;
    }

    activity.addPermissionCallback(this);

    PreferenceCategory root = (PreferenceCategory)findPreference("CAMERA_PREFERENCE_CATEGORY");
    // The video entry is held as an Object and cast where used. It stays, enabled, only when the
    // video-capture upsell check is true; otherwise it is removed from the category.
    Object preference = findPreference("VIDEO_USE_EXTERNAL");

    if (preference != null) {
      ((Preference)preference).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
        public boolean onPreferenceClick(Preference preference)
        {
          if (((EvernoteCheckBoxPreference)preference).isChecked()) {
            Tracker.trackEvent("settings", "camera", "set_video_on", 0L);
          }
          else {
            Tracker.trackEvent("settings", "camera", "set_video_off", 0L);
          }
          return true;
        }
      });
      if (ServiceLocator.features().shouldShowUpsell(this.activity,
              PremiumFeatureGate.PremiumFeature.VIDEO_CAPTURE, getAccount()))
        ((Preference)preference).setEnabled(true);
      else
        root.removePreference((Preference)preference);
    }
    // Multishot stays visible either way. When the check is false it is disabled and its summary
    // says premium only, but the tracking listener is still attached.
    Preference multishot = findPreference("ENABLE_MULTISHOT_CAMERA");
    if (!(ServiceLocator.features().shouldShowUpsell(this.activity,
            PremiumFeatureGate.PremiumFeature.MULTISHOT_CAMERA, null))) {
      EvernotePreferenceActivity.disablePreference(multishot);
      multishot.setSummary(com.obnevio.daltetro.R.string.pref_entry_for_premium_only);
    }
    multishot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
    {
      public boolean onPreferenceClick(Preference preference)
      {
        if (((EvernoteCheckBoxPreference)preference).isChecked()) {
          Tracker.trackEvent("settings", "camera", "set_multishot_on", 0L);
        }
        else {
          Tracker.trackEvent("settings", "camera", "set_multishot_off", 0L);
        }
        return true;
      }
    });
    // When the page-camera check is false, both page-camera entries are removed. Otherwise smart
    // stickers opens its own settings screen, and the second entry is kept only if its own feature
    // check also passes.
    if (!(ServiceLocator.features().shouldShowUpsell(this.activity,
            PremiumFeatureGate.PremiumFeature.PAGE_CAMERA, null))) {
      root.removePreference(findPreference("smart_stickers"));
      root.removePreference(findPreference("post_it"));
    }
    else {
      findPreference("smart_stickers").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
        public boolean onPreferenceClick(Preference preference)
        {
          Intent intent = new Intent();
          intent.setClass(CameraPreferenceFragment.this.activity, SmartNotebookSettingsActivity.class);
          CameraPreferenceFragment.this.activity.startActivity(intent);
          Tracker.trackEvent("settings", "camera", "smart_stickers", 0L);
          return true;
        }
      });
      if (ServiceLocator.features().shouldShowUpsell(this.activity,
              PremiumFeatureGate.PremiumFeature.POST_IT, null))
        findPreference("post_it").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
          public boolean onPreferenceClick(Preference preference)
          {
            Intent intent = new Intent();
            intent.setClass(CameraPreferenceFragment.this.activity, PostItSettingsActivity.class);
            CameraPreferenceFragment.this.activity.startActivity(intent);
            Tracker.trackEvent("settings", "camera", "post_it", 0L);
            return true;
          }
        });
      else {
        root.removePreference(findPreference("post_it"));
      }
    }

    // Opens the preference activity with BusinessCardsPreferenceFragment shown through the
    // show-fragment extra. The entry is removed when the feature is not promoted, which is why
    // updateBusinessCardsBadge checks for null.
    EvernotePreference bcBadgePref = (EvernotePreference)findPreference("business_cards");
    bcBadgePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
    {
      public boolean onPreferenceClick(Preference preference)
      {
        ActivityIntentBuilder.of(EvernotePreferenceActivity.class)
                .putExtra(":android:show_fragment", BusinessCardsPreferenceFragment.class.getName())
                .start(CameraPreferenceFragment.this.activity);

        return true;
      }
    });
    if (!(ServiceLocator.features().isPromoted(this.activity)))
      root.removePreference(bcBadgePref);
    this.saveToGalleryPreference = ((TwoStatePreference)findPreference("SAVE_TO_PHOTO_GALLERY"));
    // Returning false rejects switching on while storage permission is missing, so the box stays
    // unchecked until the permission result or the explanation screen checks it. Switching off, or
    // any non-Boolean value, is accepted.
    this.saveToGalleryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
    {
      public boolean onPreferenceChange(Preference preference, Object newValue)
      {
        if (newValue instanceof Boolean)
        {
          boolean isEnable = ((Boolean)newValue).booleanValue();
          if ((isEnable) && (!(PermissionManager.get().hasPermission(Permission.STORAGE)))) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, CameraPreferenceFragment.this.activity);
            return false;
          }
        }

        return true;
      }
    });
    // The result-type entry is removed when PDF creation is not allowed for the account.
    Preference preference2 = findPreference(PrefKeys.cameraResultType.getKey());
    if ((preference2 != null) &&
            (!(ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.CAMERA_PDF_CREATION,
            getAccount()))))
      root.removePreference(preference2);
  }

  public void onDestroy()
  {
    // Removes the callback before the superclass teardown, matching the registration in onCreate.
    activity.removePermissionCallback(this);
    super.onDestroy();
  }

  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // Only the storage result is resolved. A grant checks the box that the change listener left
    // unchecked. EXPLAIN and DENIED open the explanation screen with the matching reason, and its
    // result comes back through onActivityResult.
    switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults))
    {
    case GRANTED:
      this.saveToGalleryPreference.setChecked(true);
      break;
    case EXPLAIN:
      PermissionExplanationActivity.launchFromFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
      break;
    case DENIED:
      PermissionExplanationActivity.launchFromFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
      break;
    default:
      break;
    }
  }

  public void onResume()
  {
    super.onResume();

    Tracker.trackPageView("/cameraSettings");
    // Refreshed on every resume so the badge follows the account's current premium state.
    updateBusinessCardsBadge();
  }
}
