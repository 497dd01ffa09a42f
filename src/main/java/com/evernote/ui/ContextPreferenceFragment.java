/*
 * Builds the settings screen for the related-content ("context") feature: a master checkbox plus
 * one checkbox per content source, or an upgrade upsell when the account lacks the feature.
 * onStart creates a fresh preference screen and calls refreshContextPreferencesView. When the user
 * had left to buy premium, it first refreshes the user on a worker thread. That method either
 * binds the upsell or runs GetContextSourcesPrefsAsyncTask, whose success callback builds the
 * categories, icons and click listeners and records the starting activation state of every source.
 * Source toggles go to RelatedContentManager, whose callback records each new state in
 * changedStates, and onStop compares those with initialStates to send one tracker event per
 * changed source. The LinkedIn source needs an authentication round trip through request code 9
 * before it can be turned on.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evernote.R;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.context.ContentSourceNames;
import com.evernote.context.ContextSubscribeForMoreView;
import com.evernote.context.ContextUpsellView;
import com.evernote.context.GetContextSourcesPrefsAsyncTask;
import com.evernote.context.RelatedContentManager;
import com.evernote.context.RelatedResultCache;
import com.evernote.util.ServiceLocator;
import com.evernote.util.BitmapLoader;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.SystemServices;

import account2.ServiceLevel;
import api.rpc.RelatedContentSourcePreference;
import logging2.TagLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextPreferenceFragment extends EvernotePreferenceFragment {

  protected static final TagLogger LOG = TagLogger.forTag(ContextPreferenceFragment.class.getSimpleName());
  /**
   * Replaced in every onStart; categories and checkboxes are attached to it, and
   * setPreferenceScreen shows it once the source fetch succeeds or fails.
   */
  protected PreferenceScreen preferenceScreen;

  protected EvernoteCheckBoxPreference contextPreference;
  private EvernotePreferenceCategory contextCategory;
  private EvernotePreferenceCategory sourcesCategory;
  private EvernotePreferenceCategory profileCategory;
  
  /**
   * Square icon edge in pixels from context_checkbox_size, read in onStart before any checkbox is
   * created.
   */
  private int iconSize;
  /**
   * Read from the account in refreshContextPreferencesView; selects the summary text, whether the
   * subscribe footer is added and whether general (non-profile) sources are shown.
   */
  protected boolean isPremium;

  protected View contentView;
  protected View loadingView;

  private View upsellFooter;
  private ContextUpsellView upsellView;

  private ListView listView2;
  /**
   * Set only by a successful fetch and null before it, which is how setLinkedInPreferenceChecked
   * knows to defer.
   */
  protected List<RelatedContentSourcePreference> sourceList;

  private GetContextSourcesPrefsAsyncTask fetchTask;
  private GetContextSourcesPrefsAsyncTask.Callback fetchCallback;

  /**
   * Set when the upsell is tapped and kept across recreation, so the next onStart refreshes the
   * user before redrawing.
   */
  protected boolean leftForPurchase;

  private Account2 account;
  
  /**
   * Both maps are keyed by source id and filled together in loadPreferences, so every id in
   * sourceList has a checkbox here once the categories are built.
   */
  private HashMap<String, EvernoteCheckBoxPreference> sourcePreferences =
    new HashMap<String, EvernoteCheckBoxPreference>();
  private HashMap<String, RelatedContentSourcePreference> sourceById =
    new HashMap<String, RelatedContentSourcePreference>();

  /**
   * initialStates is a snapshot taken after the fetch; changedStates keeps the last state reported
   * per source since then; onStop compares and clears both.
   */
  protected Map<String, Boolean> initialStates = new HashMap<String, Boolean>();
  protected Map<String, Boolean> changedStates = new HashMap<String, Boolean>();
  
  /**
   * Remembers a LinkedIn check requested before sourceList arrived; the fetch success callback
   * replays it.
   */
  protected boolean pendingLinkedInCheck;

  /**
   * Adds the subscribe-for-more footer at most once; the footer-count check stops a second copy
   * when onStart fetches again on the same list view.
   */
  protected void addSubscribeFooter() {

    if (activity == null) {
      LOG.error("addSubscribeFooterToListView - mActivity is null; aborting!");
      return;
    }

    //make sure it hasn't already been added
    if (listView2.getFooterViewsCount() > 0) {
      LOG.debug("addSubscribeFooterToListView - footer already added; aborting!");
      return;
    }

    LayoutInflater inflater = SystemServices.getLayoutInflater(activity);
    // Inflated with the list as parent for layout params but not attached, since addFooterView
    // attaches it.
    ContextSubscribeForMoreView cosfmv = (ContextSubscribeForMoreView) inflater.inflate(R.layout.context_subscribe_for_more, listView2, false);
    cosfmv.prepareForShowing(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        
        if (activity == null) {
          LOG.error("addSubscribeFooterToListView/onClick - mActivity is null; aborting!");
          return;
        }

        LOG.debug("addSubscribeFooterToListView/onClick - opening webpage to context source preferences");
        // Any failure while building the URL or starting the activity is logged instead of
        // escaping the click handler.
        try {

          if (getAccount().isInvalidated()) {
            String url = ServiceUrls.contextSettingsUrl(getAccount().getAccountInfo().getServiceUrl());
            
            //open URL in in-app WebView
            Intent intent = WebActivity.createPlainIntent(activity, Uri.parse(url));
            startActivity(intent);
          }
        } catch (Throwable e) {
          LOG.warn("Error during open context settings url:", e);
        }
      }
    });

    listView2.addFooterView(cosfmv);
  }



  /**
   * Builds a fresh map from source id to activated flag; a repeated id keeps the last entry's
   * value. Iterates sourceList directly, so it needs a completed fetch.
   */
  protected Map<String, Boolean> getSourceActivationStates() {

    Map<String, Boolean> retMap = new HashMap<String, Boolean>();

    for (RelatedContentSourcePreference thePref : sourceList) {
      retMap.put(thePref.getSourceId(), thePref.isActivated());
    }

    return retMap;
  }

  /**
   * Starts one asynchronous favicon load per source; each success callback scales and rounds the
   * bitmap and sets it as that source's checkbox icon, while failures leave the checkbox without
   * an icon.
   */
  protected void loadFavicons()
  {
    for (RelatedContentSourcePreference thePref : sourceList) {
      // Held weakly so a pending load does not keep the checkbox alive; get() returns null once it
      // has been collected.
      final WeakReference<EvernoteCheckBoxPreference> preferenceRef = new WeakReference<EvernoteCheckBoxPreference>(sourcePreferences.get(thePref.getSourceId()));

      BitmapLoader.loadImage(thePref.getFaviconUrl(), null,
        new BitmapLoader.ImageCallback() {
          @Override
          public void onImageFailed(String id, ImageView view, int errorId) {
          }

          @Override
          public void onImageLoaded(String id, ImageView view, Bitmap bitmap, int bytesLoaded) {
            final CheckBoxPreference theCBP = preferenceRef.get();
            // Loads can finish after the fragment detaches, when the activity's resources should
            // not be touched.
            if (theCBP != null && isAdded()) {

              int roundingRadiusPixels = (int) activity.getResources().getDimension(R.dimen.context_favicon_rounding_radius);

              //let's ensure that we have a consistent size for all context source icons
              int pixelIconSize = (int) activity.getResources().getDimension(R.dimen.context_checkbox_size);
              // Every favicon is drawn at pixelIconSize by pixelIconSize with corners rounded by
              // the radius dimension, so icons line up regardless of what the site serves.
              final Bitmap roundedBitmap = BitmapLoader.createRoundedBitmap(bitmap, pixelIconSize, pixelIconSize, roundingRadiusPixels);
              final BitmapDrawable iconDrawable = new BitmapDrawable(activity.getResources(), roundedBitmap);
              theCBP.setIcon(iconDrawable);
            }
          }
        }
      );
    }

  }

  
  /**
   * Builds source checkboxes into two categories: profile sources, whose ids start with
   * "profile.", and general ones. When shouldLoadSourcePreferences is true it also puts non-empty
   * categories on the screen. Without sourceList or an attached fragment it returns without
   * changes.
   */
  protected void loadPreferences(boolean shouldLoadSourcePreferences) {

    if (sourceList == null) {
      LOG.warn("loadPreferences - mRelatedContentSourcePreferenceList is null; aborting!");
      return;
    }
    if (!isAdded() || isRemoving()) {
      LOG.warn("loadPreferences - fragment is not attached; aborting!");
      return;
    }

    // Premium accounts see only profile sources; their general-source checkboxes are still created
    // and mapped below but never placed in a category.
    boolean showGeneralSources = !isPremium;
    
    
    // Categories and the per-source maps are built when either category is missing. On a
    // repeat call the existing categories are kept and only re-shown below.
    if (sourcesCategory == null || profileCategory == null) {
      
      sourcesCategory = new EvernotePreferenceCategory(activity);
      sourcesCategory.setKey(getString(R.string.context_sources_title));
      sourcesCategory.setTitle(R.string.context_sources_title);
      
      profileCategory = new EvernotePreferenceCategory(activity);
      profileCategory.setKey(getString(R.string.context_profile_sources_title));
      profileCategory.setTitle(R.string.context_profile_sources_title);
      
      
      // Each category goes on the screen the first time a source lands in it, so a category with
      // no sources never appears.
      boolean sourceCategoryAdded = false;
      boolean profileCategoryAdded = false;

          
      for (RelatedContentSourcePreference thePref : sourceList) {
        
        EvernoteCheckBoxPreference theCBP = createSourcePreference(thePref);
        
        // E.g. "profile.linkedin" goes to the profile category whatever the premium state, while
        // any other id goes to the general category or nowhere.
        if (thePref.getSourceId().startsWith("profile.")) {
          // Profile sources.
          
          if (!profileCategoryAdded) {
            profileCategoryAdded = true;
            
            preferenceScreen.addPreference(profileCategory);
          }
          profileCategory.addPreference(theCBP);

        } else if (showGeneralSources) {
          // General sources.
          
          if (!sourceCategoryAdded) {
            sourceCategoryAdded = true;
  
            preferenceScreen.addPreference(sourcesCategory);
          }
          sourcesCategory.addPreference(theCBP);
        }
  
        // Recorded for every source, shown or not, so setSourceClickListeners and
        // setLinkedInPreferenceChecked find a checkbox for each id.
        sourcePreferences.put(thePref.getSourceId(), theCBP);
        sourceById.put(thePref.getSourceId(), thePref);
  
      }
      
    } else {
      LOG.debug("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery");
    }


    // On a repeat call, when the kept categories were not rebuilt, this is the only step that puts
    // them back on the screen.
    if (shouldLoadSourcePreferences) {
        showCategories();
    }
  }

  /**
   * Used when the source fetch fails, as a summary-only row under the context checkbox.
   */
  protected void addEmptyStatePreference() {
    Preference noPreference = new Preference(this.activity);
    noPreference.setSummary(R.string.context_settings_empty);

    preferenceScreen.addPreference(noPreference);
  }


  /**
   * Chooses between the upsell and the source list from the account's context feature and switches
   * the three views to match. It touches views, so it must run on the UI thread; onStart posts it
   * there after a background refresh.
   */
  protected void refreshContextPreferencesView() {
    isPremium = activity.getAccount().getAccountInfo().isPremium();
    boolean isEligibleForContext = RelatedContentManager.getInstance().hasContextFeature(activity.getAccount());
    LOG.debug("refreshContextPreferencesView - called; isEligibleForContext = " + isEligibleForContext);
    
    // Without the feature the upsell footer is shown and an impression is tracked; no fetch is
    // started.
    if (!RelatedContentManager.getInstance().hasContextFeature(activity.getAccount())) {
      contentView.setVisibility(View.VISIBLE);
      upsellFooter.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.GONE);

      ContextUpsellView contextUpsellView = upsellView;
      contextUpsellView.bind(activity);
      contextUpsellView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          Tracker.trackEvent(Tracker.getUpgradeCategory(getAccount().getAccountInfo()), "accepted_upsell", "perm_context_footer_settings");
          PreferenceUtils.setPreference(ContextPreferenceFragment.this.activity, "contextSettings", "action.tracker.upgrade_to_premium");

          // Saved in onSaveInstanceState so the return visit refreshes the user first.
          leftForPurchase = true;
          
          Intent intent = NewTierCarouselActivity.newIntent(getAccount(), ContextPreferenceFragment.this.activity, true, ServiceLevel.PREMIUM, "perm_context_footer_settings");
          NewTierCarouselActivity.putHighlightedFeature(intent, "CONTEXT");

          startActivity(intent);
        }
      });
  
      Tracker.trackEvent(Tracker.getUpgradeCategory(getAccount().getAccountInfo()), "saw_upsell", "perm_context_footer_settings");

    } else { //user is eligible for context
      contentView.setVisibility(View.GONE);
      upsellFooter.setVisibility(View.GONE);
      loadingView.setVisibility(View.VISIBLE);

      // Held in a field so onDestroy can drop it.
      fetchCallback = new GetContextSourcesPrefsAsyncTask.Callback() {
        @Override
        public void onError() {
          // On failure the screen shows only the master checkbox and the empty-state row.
          addContextPreference(true);
          addEmptyStatePreference();
          setPreferenceScreen(preferenceScreen);
          contentView.setVisibility(View.VISIBLE);
          loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(List<RelatedContentSourcePreference> result) {

          // The task can finish after the fragment is gone, and building preferences would then
          // need an activity it no longer has.
          if (!isAdded() || isRemoving()) {
            LOG.warn("refreshContextPreferencesView/contextSourcesPrefsFetched - fragment is not attached; aborting!");
            return;
          }

          addContextPreference(true);
          sourceList = result;
          // Only non-premium accounts get the footer that links to the web settings page.
          if (!isPremium) {
            addSubscribeFooter();
          }
          // Categories are placed only when context is enabled for the account; the
          // onContextToggled call below then hides or shows them to match the master checkbox.
          loadPreferences(RelatedContentManager.getInstance().isContextEnabled(activity.getAccount()));
          loadFavicons();

          setSourceClickListeners();
          ContextPreferenceFragment.this.onContextToggled(contextPreference.isChecked());
          
          setPreferenceScreen(preferenceScreen);

          // Taken after the list is built, so onStop compares against the fetched states.
          initialStates = getSourceActivationStates();
          
          // Replays a LinkedIn confirmation that reached setLinkedInPreferenceChecked before the
          // list existed.
          if (pendingLinkedInCheck) {
            setLinkedInPreferenceChecked();
            pendingLinkedInCheck = false;
          }

          contentView.setVisibility(View.VISIBLE);
          loadingView.setVisibility(View.GONE);
        }
      };

      // Cancelled in onDestroy if it is still running.
      fetchTask = new GetContextSourcesPrefsAsyncTask(account, fetchCallback);
      fetchTask.execute();
    }
  }
  
  /**
   * Hiding only detaches the categories from the screen; their checkboxes and maps survive, so
   * showing them again needs no rebuild.
   */
  protected void onContextToggled(boolean contextEnabled) {
    if (!contextEnabled) {
        hideCategories();
    } else {
        showCategories();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent result) {

    LOG.debug("onActivityResult - called with requestCode = " + requestCode + ", resultCode = " + resultCode);

    switch (requestCode) {
      // Request code 9 comes from showLinkedInAuthenticationDialog; only RESULT_OK turns the
      // LinkedIn source on, so any other result leaves it off.
      case 9: //LinkedIn
        if (resultCode == Activity.RESULT_OK) {
          setLinkedInPreferenceChecked();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, result);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Read once here; the fetch and every source activation use this account.
    account = ServiceLocator.accountManager().getAccountFromIntent(activity.getIntent());
    
    if (savedInstanceState != null) {
      // Restores the purchase flag so a recreated fragment still refreshes the user in onStart.
      leftForPurchase = savedInstanceState
          .getBoolean("mUserLeftFragmentToPurchasePremium", false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Views are kept for visibility switching; android.R.id.list is the list the preference screen
    // renders into and the one that receives the subscribe footer.
    View rootView = inflater.inflate(R.layout.context_preferences, container, false);
    contentView = rootView.findViewById(R.id.context_settings_content);
    upsellFooter = rootView.findViewById(R.id.context_upsell_footer);
    upsellView = rootView.findViewById(R.id.upsell_view);
    loadingView = rootView.findViewById(R.id.loading_empty);

    listView2 = rootView.findViewById(android.R.id.list);
    applyDefaultPadding(listView2);
    return rootView;
  }

  @Override
  public void onDestroy() {
    // Only a running task is cancelled.
    if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
      fetchTask.cancel(true);
      fetchTask = null;
    }
    // Dropping the listener and callback releases the fragment references their anonymous classes
    // hold.
    contextListener = null;
    fetchCallback = null;
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Same key as the one read in onCreate.
    savedInstanceState.putBoolean("mUserLeftFragmentToPurchasePremium", leftForPurchase);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();

    // A new screen on every start, so preferences built during an earlier start are not carried
    // over.
    preferenceScreen = this.getPreferenceManager().createPreferenceScreen(activity);
    iconSize = (int) activity.getResources().getDimension(R.dimen.context_checkbox_size);
    // Only categories with children are cleared and set to null; loadPreferences rebuilds whenever
    // either is null.
    removeCategories();

    LOG.debug("onStart - mUserLeftFragmentToPurchasePremium = " + leftForPurchase);

    contentView.setVisibility(View.GONE);
    upsellFooter.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    // After a purchase attempt the user refresh runs on a plain worker thread and the redraw is
    // posted back to the UI thread.
    if (leftForPurchase) {
      // check if context is enabled and update the state
      leftForPurchase = false;
      new Thread() {
        @Override
        public void run() {
          try {
            SyncService.refreshUser(EvernoteService.getSession2(activity, getAccount().getAccountInfo()));
          } catch (Exception e) {
            LOG.error("onStart/run - exception thrown when calling refreshUserAndPremiumInfo: ", e);
          }

          if (!getAccount().isInvalidated()) {
            LOG.warn("onStart/run - accountInfo is null; returning false");
          }

          // The completion event depends only on the feature gate, read whether or not the refresh
          // above succeeded.
          boolean userIsNowPremium = ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.CONTEXT, getAccount());
          LOG.debug("onStart - userIsNowPremium = " + userIsNowPremium);

          if (userIsNowPremium) {
            Tracker.sendEvent("context",
                      "context_upsell_completed",
                      "context_settings_upsell");
          }

          // Copied to a local so the null check and the call use the same reference.
          final PreferenceActivity currentActivity = activity;
          if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
              @Override 
              public void run() {
                // The fragment may have detached while the refresh ran.
                if (isAdded() && !isRemoving()) {
                  refreshContextPreferencesView();
                }
              }
            });
          } else {
            LOG.warn("onStart/run - attempted to call refreshContextPreferencesView on UI thread, but mActivity is null!");
          }
        }
      }.start();
    } else {
      refreshContextPreferencesView();
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();

    // E.g. initialStates {a=false} with changedStates {a=true} sends "enable_a"; a source turned
    // on and back off ends as {a=false} and sends nothing. An id missing from initialStates yields
    // null, which differs from either value, so it is reported.
    for (Map.Entry<String, Boolean> newState : changedStates.entrySet()) {
      String the_key = newState.getKey();
      Boolean the_newVal = newState.getValue();

      if (initialStates.get(the_key) != the_newVal) {

        if (the_newVal) {
          Tracker.sendEvent("context",
                    "context_preference_changed",
                    "enable_" + the_key);
        }
        else {
          Tracker.sendEvent("context",
                    "context_preference_changed",
                    "disable_" + the_key);
        }
      }
    }

    // Cleared so each start begins a new comparison; initialStates is refilled only by a
    // successful fetch.
    initialStates.clear();
    changedStates.clear();
  }

  /**
   * Passed with every activation request; failures are ignored, so changedStates changes only
   * through onActivationChanged.
   */
  protected RelatedContentManager.SourceActivationCallback contextListener = new RelatedContentManager.SourceActivationCallback() {
    @Override
    public void onActivationFailed(String actionType, String sourceName, boolean error) {
      // do nothing
    }

    @Override
    public void onActivationChanged(String sourceId, String sourceName, boolean newState) {
      // Cached related results may come from a source whose state just changed, so the whole cache
      // is dropped.
      RelatedResultCache.getInstance().flushCache();
      changedStates.put(sourceId, newState);
    }
  };

  /**
   * Turns the LinkedIn checkbox on and sends the activation request; before the fetch it only sets
   * pendingLinkedInCheck, and the success callback calls it again.
   */
  protected void setLinkedInPreferenceChecked() {
    LOG.debug("setLinkedInPreferenceChecked - called");

    if (sourceList == null) {
      LOG.warn("setLinkedInPreferenceChecked - mRelatedContentSourcePreferenceList is null; returning now and deferring this call to later");

      pendingLinkedInCheck = true;
      return;
    }

    for (RelatedContentSourcePreference thePref : sourceList) {
      if (thePref.getSourceId().equals("profile.linkedin")) {
        EvernoteCheckBoxPreference theCBP = sourcePreferences.get(thePref.getSourceId());
        // Relies on loadPreferences having mapped this id, which it does for every fetched source.
        theCBP.setChecked(true);

        RelatedContentManager.getInstance().setRelatedContentSourceActivated2(
            account,
            thePref.getSourceId(),
            thePref.getSourceName(),
            theCBP.isChecked(),
            contextListener);
      }
    }
  }

  /**
   * Each source checkbox click sends its checked state to RelatedContentManager; LinkedIn is first
   * gated on social search being enabled.
   */
  protected void setSourceClickListeners() {
    // set click listeners on the source preferences
    for (RelatedContentSourcePreference thePref : sourceList) {

      final String sourceId = thePref.getSourceId();
      final String sourceName = thePref.getSourceName();
      final EvernoteCheckBoxPreference theCBP = sourcePreferences.get(thePref.getSourceId());
      theCBP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pref) {

              if (sourceId.equals("profile.linkedin")) {
                
                // If the user isn't authenticated to LinkedIn, keep the source off
                // and ask the user to authenticate.
                if (!CardscanManagerHelper.createCardscanManager(activity.getApplicationContext(), getAccount()).isSocialSearchEnabled()) {
                    theCBP.setChecked(false);

                    showLinkedInAuthenticationDialog();
                    // True consumes the click; the checkbox stays off until authentication returns
                    // through onActivityResult.
                    return true;
                }
              }

              RelatedContentManager.getInstance().setRelatedContentSourceActivated2(
                  account,
                  sourceId,
                  sourceName,
                  theCBP.isChecked(),
                  contextListener);
              // False lets the usual click handling continue.
              return false;
        }
      });
    }
  }

  /**
   * Only non-empty categories are added, so a heading is never shown without checkboxes under it.
   */
  private void showCategories() {
    if (sourcesCategory != null && sourcesCategory.getPreferenceCount() > 0) {
      preferenceScreen.addPreference(sourcesCategory);
    }
    if (profileCategory != null && profileCategory.getPreferenceCount() > 0) {
      preferenceScreen.addPreference(profileCategory);
    }
  }
  
  /**
   * A category that is still empty is kept; a cleared one becomes null so the next loadPreferences
   * builds a new one.
   */
  private void removeCategories() {
    if (sourcesCategory != null && sourcesCategory.getPreferenceCount() > 0) {
      sourcesCategory.removeAll();
      preferenceScreen.removePreference(sourcesCategory);
      sourcesCategory = null;
    }
    
    if (profileCategory != null && profileCategory.getPreferenceCount() > 0) {
      profileCategory.removeAll();
      preferenceScreen.removePreference(profileCategory);
      profileCategory = null;
    }
  }
  
  /**
   * Adds a new context category holding the master checkbox to the current screen; callers in this
   * class pass true, which gives the icon-sized, selectable variant.
   */
  protected void addContextPreference(boolean enabled) {
    contextCategory = new EvernotePreferenceCategory(activity);
    contextCategory.setTitle(R.string.context_title);
    preferenceScreen.addPreference(contextCategory);

    if(!enabled) {
      // If Context is totally disabled, the preference should be the default/simple
      contextPreference = new EvernoteCheckBoxPreference(activity, false);
      contextPreference.setKey("CONTEXT_DISABLED");
      contextPreference.setChecked(false);
      contextPreference.setDefaultValue(false);
    } else {
      // If the preference is on, let's generate a fancy preference, with an icon
      contextPreference= new EvernoteCheckBoxPreference(activity, true, iconSize, iconSize);
      contextPreference.setKey("CONTEXT_ENABLED");
      contextPreference.setDefaultValue(true);
    }

    contextPreference.setTitle(R.string.enable_context);

    // Summary wording follows the premium flag set in refreshContextPreferencesView.
    if (isPremium) {
      contextPreference.setSummary(R.string.enable_context_summary_premium);
    } else {
      contextPreference.setSummary(R.string.enable_context_summary_basic);
    }
    
    contextPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Read in the listener; the tracker event and the category visibility both follow this
        // value.
        boolean badgetChecked = contextPreference.isChecked();
        Tracker.sendEvent("context",
                  "context_preference_changed",
                  badgetChecked ? "enable_context" : "disable_context");

        ContextPreferenceFragment.this.onContextToggled(badgetChecked);
        
        //Return false so it will update the view
        return false;
      }
    });

    // With enabled false the checkbox is greyed and cannot be clicked.
    contextPreference.setEnabled(enabled);
    contextPreference.setSelectable(enabled);
    contextCategory.addPreference(contextPreference);  
  }

  /**
   * Each source gets a checkbox with an iconSize icon slot and its id as key; it starts at the
   * fetched activation, except LinkedIn without social search, which is forced off.
   */
  private EvernoteCheckBoxPreference createSourcePreference(RelatedContentSourcePreference thePref) {
    EvernoteCheckBoxPreference theCBP =
      new EvernoteCheckBoxPreference(activity, false, iconSize, iconSize);
    theCBP.setKey(thePref.getSourceId());
    theCBP.setTitle(ContentSourceNames.getSourceName(thePref));

    if (thePref.getSourceId().equals("profile.linkedin")) {
      if (CardscanManagerHelper.createCardscanManager(activity.getApplicationContext(), getAccount()).isSocialSearchEnabled()) {
        LOG.debug("generateCheckboxPreference - LinkedIn is enabled");
  
        //if linkedIn is enabled, then leave the preference as-is (True or False)
        theCBP.setChecked(thePref.isActivated());
      } else {
        LOG.debug("generateCheckboxPreference - LinkedIn is not enabled; overriding setting to be off");
  
        //if linkedIn is not enabled, then forcibly turn off the preference
        theCBP.setChecked(false);
      }
    } else {
      theCBP.setChecked(thePref.isActivated());
    }
    return theCBP;
  }

  /**
   * Removes without clearing, the counterpart of showCategories.
   */
  private void hideCategories() {
    if (sourcesCategory != null) {
      preferenceScreen.removePreference(sourcesCategory);
    }
    if (profileCategory != null) {
      preferenceScreen.removePreference(profileCategory);
    }
  }
  
  /**
   * Cancel only logs; OK starts LinkedIn sign-in for a result on request code 9.
   */
  protected void showLinkedInAuthenticationDialog() {
    LOG.debug("showLinkedInAuthenticationDialog - called");

    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        LOG.debug("showLinkedInAuthenticationDialog - onClick called");

        // The dialog can outlive the fragment's activity.
        if (activity == null) {
          LOG.error("showLinkedInAuthenticationDialog - getActivity() returned null; aborting");
          return;
        }

        // start LinkedIn authentication; the result arrives in onActivityResult with request code 9
        Intent intent = LinkedInAuthActivity.createIntent(getAccount());

        startActivityForResult(intent, 9);
      }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        LOG.debug("showLinkedInAuthenticationDialog - onClick for cancel button called");
      }
    };

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    Dialog dialog = alertDialogBuilder
      .setTitle(R.string.linkedin_sign_in)
      .setMessage(R.string.linkedin_sign_in_description)
      .setPositiveButton(R.string.continue_button_title, okListener)
      .setNegativeButton(R.string.cancel, cancelListener)
      .create();
    dialog.show();
  }


}
