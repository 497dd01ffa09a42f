/*
 * Runs the settings screen on top of PreferenceActivity headers and keeps a collapsing profile
 * header in step with the header list. onCreate decides single-pane or two-pane mode and records
 * the fragment to show before calling super. It then moves the framework list into a custom
 * stacked layout. onBuildHeaders filters the header list by account features, and setListAdapter
 * wraps it in HeaderAdapter, which picks a row layout from each header's "special_type" argument.
 * onGlobalLayout measures the list for scrollRange and, in two-pane mode, splits the width between
 * the panes; the scroll listener reads that range to animate the header. Numbered dialogs built in
 * onCreateDialog and shared fields such as dialogMessage and progressDialog carry the sign-out,
 * password, log-sending and account-link flows.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import account2.ServiceLevel;
import app.scan.ContextUtilsKt;
import app.user.ProfileManager;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.expungeuser.WarningEnDialog;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.MaxWidthFrameLayout;
import com.evernote.ui.widget.RedesignPricingTierView;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.DrawableUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SendLogTask;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtils;
import config.ConfigManager;
import logging2.TagLogger;
import tier.launch.TierCarouselLauncher;
import com.obnevio.login.LoginHelper;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.ProgressHost;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Settings screen built on PreferenceActivity headers.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity
    implements ViewTreeObserver.OnGlobalLayoutListener,
  ActivityHost,
  ProgressHost {

  /**
   * Protected and static, so subclasses and the anonymous listeners below log under this class's
   * tag.
   */
  protected static final TagLogger logger = TagLogger.forClass(EvernotePreferenceActivity.class);

  /**
   * Holds this activity so anonymous listeners and adapters can pass it as a Context or a launch
   * source without qualifying this.
   */
  protected Activity activity;
  /**
   * Written by HeaderAdapter.getView when it inflates a pricing-tier row, and looked up again by
   * the scroll listener, so both share the same view reference.
   */
  protected RelativeLayout pricingTierView;
  /**
   * Reloaded from the account's service level on every refreshTheme call.
   */
  protected ServiceLevel userTier;
  protected TextView accountName, accountSubtitle, toolbarTitle;
  /**
   * A strip the height of the toolbar shadow, laid out under the toolbar. The scroll listener
   * switches its alpha between 0 and 1 once the header image has shrunk away.
   */
  protected View overlay;
  protected View headerImage;
  protected ViewGroup contentContainer;
  protected View headerBackground;
  /**
   * Insets from the previous dispatch. The insets listener subtracts their top value before adding
   * the new one, so the toolbar height changes by the difference and does not grow on each pass.
   */
  protected WindowInsets lastInsets = null;
  /**
   * Reflective handle to AbsListView.computeVerticalScrollOffset. When the lookup fails the scroll
   * listener is never attached, so this is non-null whenever the listener runs.
   */
  protected Method scrollOffsetMethod;
  /**
   * Pixel distance that pulls the header up under the action bar when the account's header is
   * hidden. It is read before restructureLayout and refreshTheme use it.
   */
  protected int headerOverlap;
  /**
   * Natural height of all list rows minus the list's visible height, recomputed on every global
   * layout. Zero or less means the rows fit and nothing collapses.
   */
  protected float scrollRange;
  /**
   * Captured by refreshTheme. The scroll listener rebuilds the text colors from these with its own
   * alpha and keeps only their RGB parts.
   */
  protected int titleColor, subtitleColor;
  /**
   * Message text read by dialogs 4, 13, 14 and 15 when they are built. Set it before calling
   * showDialog; each of those dialogs clears it when dismissed.
   */
  protected String dialogMessage;
  protected ViewGroup headerContent;
  protected ViewGroup prefsContainer;
  /**
   * Static, so it is shared by every instance and readable without an activity reference. Each
   * onCreate recomputes it before super.onCreate runs.
   */
  public static boolean singlePane;
  public boolean logoutPending = false;
  /**
   * Holds whichever of progress dialogs 8 or 902 was built most recently; dismissProgressDialog
   * cancels it and drops the reference.
   */
  public ProgressDialog progressDialog = null;
  /**
   * Becomes true only after super.onDestroy returns; isExited reports it to ProgressHost callers.
   */
  protected boolean exited = false;
  private LayoutInflater inflater;
  /**
   * Top list padding of 6 dp in two-pane mode; largePadding (10 dp) is used in single-pane mode.
   */
  private int smallPadding;
  private int largePadding;
  /**
   * Retained across configuration changes through onRetainNonConfigurationInstance and reattached
   * in the next onCreate.
   */
  private SendLogTask sendLogTask;
  private String currentTitle;
  private ViewGroup headerContainer, listContainer;
  private AvatarImageView avatar;
  private View avatarBadge;
  private ImageView headerIcon;
  private View titleBar;
  private View contentRoot;
  private View divider;
  private int primaryColor, primaryDarkColor;
  private Handler handler;
  /**
   * Half of the list container's original left margin, latched on the first two-pane layout pass.
   * Zero means not yet computed; later passes cannot recompute it because that margin is zeroed.
   */
  private int sidePadding;
  /**
   * Class name of the fragment being shown, or null when only the header list is shown. It drives
   * the toolbar title, the two-pane layout and the saved instance state.
   */
  private String currentFragment;
  private final String fragmentStateKey = "current_fragment";
  /**
   * Set only through setCurrentFragment. Dialog 9's callback checks its type to decide whether to
   * hide the progress dialog itself.
   */
  private EvernotePreferenceFragment activeFragment;

  /**
   * Picks a card background from a row's place in a group of count rows so the group reads as one
   * card. A position of -1 or a count of 0 leaves the view as it is. With count 3, positions 0, 1
   * and 2 get top, borders and bottom; with count 1, position 0 gets the single-card background.
   */
  public static View applyItemBackground(Context context, View v, int position, int count) {
    Resources res = context.getResources();
    if (position != -1 && count > 0) {

      if (position == 0 && count == 1) {
        v.setBackgroundResource(R.drawable.state_list_card_snippet_single);
      } else if (position == 0) {
        v.setBackgroundResource(R.drawable.state_list_card_snippet_top);
      } else if (position == count - 1) {
        v.setBackgroundResource(R.drawable.state_list_card_snippet_bottom);
        // Only the last card gets the extra bottom padding; its other three paddings are kept as
        // they were.
        int paddingBottom = (int) res.getDimension(R.dimen.pref_last_card_bottom_padding);
        v.setPadding(v.getPaddingLeft(),
          v.getPaddingTop(),
          v.getPaddingRight(),
          paddingBottom);
      } else {
        v.setBackgroundResource(R.drawable.state_list_card_snippet_borders);
      }
    }
    return v;
  }

  /**
   * Reset the header and toolbar visuals
   */
  private void updateToolbar() {
    // Runs after every navigation change (creation, resume, back press, header click, fragment
    // change) and keeps the profile image container hidden; the scroll listener hides it again as
    // well.
    contentContainer.setVisibility(View.GONE);
    if (toolbarTitle != null) {
      toolbarTitle.setAlpha(1f);
    }

    if (singlePane && mToolBar != null) {
      mToolBar.setBackgroundColor(primaryColor);
    }
    // Toolbar elevation is cleared in both pane modes; the shadow comes from the overlay view
    // instead.
    ViewCompat.setElevation(mToolBar, 0f);

  }

  /**
   * Disable any preference
   *
   * @param pref Preference to disable
   */
  public static void disablePreference(Preference pref) {

    // A checkbox is also unchecked so a disabled option never shows a checked value.
    if (pref instanceof CheckBoxPreference) {
      CheckBoxPreference chkBoxPref = (CheckBoxPreference) pref;
      chkBoxPref.setEnabled(false);
      chkBoxPref.setChecked(false);
    } else {
      pref.setEnabled(false);
    }
  }

  /**
   * The key must name a preference in the given fragment, because the result is handed straight to
   * disablePreference.
   */
  public static void disablePreferenceByKey(PreferenceFragment prefFragment, String key) {
    Preference pref = prefFragment.findPreference(key);
    disablePreference(pref);
  }

  /**
   * Maps a header title to its sub-header text by comparing it with each known localized string,
   * so the match follows the device language. An empty title or one with no match returns null.
   * For example, a title equal to getString(R.string.camera) returns the text of
   * settings_subheader_camera.
   */
  public static String localizeTitle(Context context, String title) {
    int resId = -1;
    if (!TextUtils.isEmpty(title)) {
      if (title.equals(context.getString(R.string.account_info))) {
        resId = R.string.settings_subheader_account_info;
      } else if (title.equals(context.getString(R.string.activate_code))) {
        resId = R.string.settings_subheader_ticket_exchange;
      } else if (title.equals(context.getString(R.string.sign_out_dialog_title))) {
        resId = R.string.settings_subheader_sign_out;
      } else if (title.equals(context.getString(R.string.camera))) {
        resId = R.string.settings_subheader_camera;
      } else if (title.equals(context.getString(R.string.pref_header_notebooks))) {
        resId = R.string.settings_subheader_notebooks;
      } else if (title.equals(context.getString(R.string.pref_header_notes))) {
        resId = R.string.settings_subheader_notes;
      } else if (title.equals(context.getString(R.string.preferences_sync_header_title))) {
        resId = R.string.settings_subheader_sync;
      } else if (title.equals(context.getString(R.string.pref_search_and_storage_title))) {
        resId = R.string.settings_subheader_search_storage;
      } else if (title.equals(context.getString(R.string.preferences_support_header_title))) {
        resId = R.string.settings_subheader_about;
      } else if (title.equals(context.getString(R.string.pref_header_help))) {
        resId = R.string.settings_subheader_help;
      } else if (title.equals(context.getString(R.string.preferences_widgets_header_title))) {
        resId = R.string.settings_subheader_privacy;
      } else if (title.equals(context.getString(R.string.context_pref_title))) {
        resId = R.string.settings_subheader_context;
      } else if (title.equals(context.getString(R.string.settings_email_notes_title))) {
        resId = R.string.settings_subheader_email_notes;
      } else if (title.equals(context.getString(R.string.pref_notifications_title))) {
        resId = R.string.settings_subheader_notifications;
      } else if (title.equals(context.getString(R.string.pref_header_navigation))) {
        resId = R.string.settings_subheader_general;
      } else if (title.equals(context.getString(R.string.rich_links_pref_title))) {
        resId = R.string.settings_subheader_rich_links;
      }

    }
    // -1 stays in place when nothing matched, so it marks "no sub-header" for callers.
    if (resId == -1) {
      return null;
    }
    return context.getString(resId);
  }

  /**
   * Sums the natural heights of every adapter row. A fresh row view is built for each position (no
   * convertView), so the cost grows with the number of rows. For example, rows measuring 48, 48
   * and 96 px give 192. A missing adapter gives 0.
   */
  public static int measureListHeight(ListView listView) {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      // pre-condition
      return 0;
    }

    int totalHeight = 0;
    for (int i = 0; i < listAdapter.getCount(); i++) {
      View listItem = listAdapter.getView(i, null, listView);
      // UNSPECIFIED in both directions lets each row report its own preferred size, with no limit
      // from the list.
      listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      totalHeight += listItem.getMeasuredHeight();
    }
    return totalHeight;
  }

  /**
   * A null fragment gives the default title, and the security fragment gives the pass code string.
   * Otherwise, when the list has items, the title comes from the header whose fragment name
   * matches, or the default if none does. An empty list falls back to the fixed name-to-string
   * mapping below.
   */
  private String getTitleForFragment(String fragment) {
    int resId = R.string.settings_default_title;
    if (fragment == null) {
      return getString(resId);
    }
    if (TextUtils.equals(fragment, SecurityPreferenceFragment.class.getName())) {
      return getString(R.string.amsc_pass_code);
    }
    // The list holds items only once headers have been loaded into the adapter. When it is empty,
    // the hard-coded mapping in the else branch supplies the title instead.
    ListView listView = getListView();
    if (listView.getCount() > 0) {
      for (int i = 0; i < listView.getCount(); i++) {
        Object item = listView.getItemAtPosition(i);
        if (item instanceof Header) {
          Header header = (Header) item;
          if (TextUtils.equals(fragment, header.fragment)) {
            return header.getTitle(getResources()).toString();
          }
        }
      }
      return getString(R.string.settings_default_title);
    } else {
      if (TextUtils.equals(fragment, AccountInfoPreferenceFragment.class.getName())) {
        resId = R.string.account_info;
      } else if (TextUtils.equals(fragment, TicketExchangePreferenceFragment.class.getName())) {
        resId = R.string.activate_code;
      } else if (TextUtils.equals(fragment, CameraPreferenceFragment.class.getName())) {
        resId = R.string.camera;
      } else if (TextUtils.equals(fragment, BusinessCardsPreferenceFragment.class.getName())) {
        resId = R.string.business_card_pref_title;
      } else if (TextUtils.equals(fragment, NotebooksPreferenceFragment.class.getName())) {
        resId = R.string.pref_header_notebooks;
      } else if (TextUtils.equals(fragment, NotesPreferenceFragment.class.getName())) {
        resId = R.string.pref_header_notes;
      } else if (TextUtils.equals(fragment, NotificationsPreferenceFragment.class.getName())) {
        resId = R.string.pref_notifications_title;
      } else if (TextUtils.equals(fragment, SyncPreferenceFragment.class.getName())) {
        resId = R.string.preferences_sync_header_title;
      } else if (TextUtils.equals(fragment, SearchAndStoragePreferenceFragment.class.getName())) {
        resId = R.string.pref_search_and_storage_title;
      } else if (TextUtils.equals(fragment, ContextPreferenceFragment.class.getName())) {
        resId = R.string.context_pref_title;
      } else if (TextUtils.equals(fragment, EmailPreferenceFragment.class.getName())) {
        resId = R.string.settings_email_title;
      }
    }

    // A fragment name with no match keeps the default title assigned at the start of the method.
    resId = (resId != -1) ? resId : R.string.settings_default_title;
    return getString(resId);
  }

  /**
   * Add header bar with the account title and sub-header
   */
  private void addHeaderBar() {
    // Builds a header bar holding the account-info title and its localized sub-header. In two-pane
    // mode its measured width is what onGlobalLayout uses to size the left pane.
    titleBar = inflater.inflate(R.layout.fake_evernote_preferences, null);
    String noteActionbarTitle = getString(R.string.account_info);

    TextView title = titleBar.findViewById(androidx.media.R.id.title);
    title.setText(noteActionbarTitle);

    EvernoteTextView evernoteTextView = titleBar.findViewById(androidx.media.R.id.icon);
    TextView subHeader = titleBar.findViewById(R.id.subHeader);
    // localizeTitle maps the account-info text to its sub-header string, so the icon text and the
    // sub-header both show that value.
    evernoteTextView.setText(localizeTitle(activity, noteActionbarTitle));
    subHeader.setText(localizeTitle(activity, noteActionbarTitle));

    titleBar.setBackgroundResource(R.drawable.header_card_middle_states);
    int secondaryHeaderId = R.layout.premium_badge;
    ViewGroup secondaryHeaderContainer = titleBar.findViewById(R.id.subheader_container);
    // Inflates the premium badge layout into the sub-header container at the badge text size
    // through addTextItem.
    addSectionTitle(secondaryHeaderId, secondaryHeaderContainer);

    // INVISIBLE rather than GONE keeps the bar's size in layout, so onGlobalLayout can still read
    // a non-zero width from it.
    if (!getAccount().getAccountInfo().isHeaderVisible()) {
      ViewUtils.detachFromParent(titleBar.findViewById(R.id.secondary_header));
      titleBar.setVisibility(View.INVISIBLE);
    }

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    ((ViewGroup) contentRoot).addView(titleBar, params);
  }

  /**
   * Moves the list and its empty view out of the framework container into a new RelativeLayout,
   * stacked in this order: tier header container, header background, list, empty view, shadow
   * overlay. Later children draw over earlier ones, so the overlay sits above the list. It also
   * reaches PreferenceActivity's private prefs container by reflection. If that field is missing,
   * prefsContainer stays null and the later null checks skip it.
   */
  private void restructureLayout() {
    listContainer = (ViewGroup) getListView().getParent();
    try {
      Field containerField = PreferenceActivity.class.getDeclaredField("mPrefsContainer");
      containerField.setAccessible(true);
      prefsContainer = (ViewGroup) containerField.get(this);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) prefsContainer.getLayoutParams();
      params.leftMargin = 0;
      prefsContainer.setLayoutParams(params);
      // The right-hand fragment pane stays hidden until a fragment is being shown.
      prefsContainer.setVisibility(currentFragment == null ? View.GONE : View.VISIBLE);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      logger.error("Reflection onGlobalLayout() error:", e);
    }

    // When no fragment was requested in single-pane mode, the header list is the top screen, so
    // the toolbar loses its shadow and its title is fully shown.
    if (getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT) == null && singlePane) {
      ViewUtils.setShadowOnView2(this, mToolBar, false);
      toolbarTitle.setAlpha(1f);
    }

    // The container's first two children are taken to be the list and its empty view. They are
    // read before removeAllViews so they can be re-added to the new layout.
    View listView = listContainer.getChildAt(0);
    View emptyView = listContainer.getChildAt(1);

    listContainer.removeAllViews();

    RelativeLayout relativeLayout = new RelativeLayout(this);
    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    relativeLayout.setLayoutParams(relativeParams);

    // In two-pane mode with a fragment open, the toolbar is moved into the list pane as its first
    // child and set to match its width.
    if (!singlePane && currentFragment != null) {
      // move the toolbar above the list pane
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
      ViewUtils.detachFromParent(mToolBar);
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.bottomMargin = mToolBar.getHeight();
      listContainer.addView(mToolBar, 0, layoutParams);
    }

    headerContainer = (ViewGroup) inflater.inflate(R.layout.new_settings_pricing_top_container, null);
    headerContent = headerContainer.findViewById(R.id.pricing_tier_container);
    headerContent.setVisibility(View.VISIBLE);
    headerContent.setId(R.id.header_content);
    RelativeLayout.LayoutParams headerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    addToolbarRule(headerContainerParams);
    // Kept invisible; the tier card itself comes from the list's pricing-tier row, and this
    // container only provides layout anchors.
    headerContainer.setVisibility(View.INVISIBLE);

    RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    addToolbarRule(headerParams);

    headerBackground = new View(activity);
    headerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pref_header_anchor);
    // The header background is aligned to the bottom of the pref_header_anchor view, offset by the
    // tier card margin, and stays invisible until the first real scroll step.
    headerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.tier_card_background_margin);
    headerBackground.setVisibility(View.INVISIBLE);
    relativeLayout.addView(headerContainer, 0, headerContainerParams);
    relativeLayout.addView(headerBackground, 1, headerParams);
    relativeLayout.addView(listView, 2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    relativeLayout.addView(emptyView, 3, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    overlay = new View(activity);
    // The overlay takes the toolbar shadow height and sits at the top of the parent or under the
    // toolbar, following addToolbarRule.
    RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ActionBarUtils.toolbarShadowHeight);
    addToolbarRule(overlayParams);
    overlay.setLayoutParams(overlayParams);
    overlay.setAlpha(0f);
    ViewUtils.setBackgroundSafely(overlay, getResources().getDrawable(R.drawable.material_actionbar_shadow));
    relativeLayout.addView(overlay, 4, overlayParams);

    listContainer.addView(relativeLayout);

    accountName.setText(getAccount().getAccountInfo().getDisplayName());

    // The subtitle line appears only for expired accounts; otherwise it is GONE and takes no
    // space.
    if (getAccount().isExpired()) {
      accountSubtitle.setText(getAccount().getAccountInfo().getSubtitle());
      accountSubtitle.setVisibility(View.VISIBLE);
    } else {
      accountSubtitle.setVisibility(View.GONE);
    }
    // The list pane and the fragment pane get the same outer background color so they read as one
    // surface.
    int bgColor = getResources().getColor(R.color.pref_list_outer_bgr);
    listContainer.setBackgroundColor(bgColor);
    if (prefsContainer != null) {
      prefsContainer.setBackgroundColor(bgColor);
    }
  }

  /**
   * Reloads the tier and theme colors, captures the base text colors, moves the header container
   * by headerOverlap when the header is hidden, and on tablets running API 21 or higher installs
   * the insets listener. It ends with invalidateHeaders, which rebuilds the header list through
   * onBuildHeaders and setListAdapter. Runs on every resume and on back presses that pop no
   * fragment.
   */
  private void refreshTheme() {
    userTier = getAccount().getAccountInfo().getServiceLevel();

    primaryColor = ContextUtilsKt.getThemeColor(activity, com.bun.miitmdid.R.attr.colorPrimary);
    primaryDarkColor = ContextUtilsKt.getThemeColor(activity, com.bun.miitmdid.R.attr.colorPrimaryDark);

    mToolBar.setBackgroundColor(primaryColor);
    ViewCompat.setElevation(mToolBar, 0);

    // Read here so the scroll listener can fade the text by replacing only the alpha channel.
    titleColor = accountName.getCurrentTextColor();
    subtitleColor = accountSubtitle.getCurrentTextColor();

    if (getAccount().getAccountInfo().isHeaderVisible()) {
      // Header will be visible
      ((ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams()).topMargin = 0;
    } else {
      // header should fit under action bar
      ((ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams()).topMargin = -headerOverlap;
    }
    headerBackground.setBackgroundColor(primaryColor);

    if (ScreenUtil.isTablet2() && SystemUtils.isApiLevel21Plus()) {

      // Applies the top system inset as margin or padding to the header container, toolbar and
      // prefs pane, and the left, right and bottom insets as padding on the window's root view.
      // Example: with a 24 px top inset the toolbar grows by 24 px; a second dispatch of 24
      // removes the old 24 and adds 24 again, so the height stays the same.
      findViewById(R.id.content_pref).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          try {
            if (contentContainer != null) {
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
              layoutParams.topMargin = insets.getSystemWindowInsetTop();
            }
            if (mToolBar != null) {
              mToolBar.setPaddingRelative(0,
                insets.getSystemWindowInsetTop(),
                0, 0);
              if (lastInsets != null) {
                // Removing the previous top inset first keeps repeated inset dispatches from
                // adding up.
                mToolBar.getLayoutParams().height -= lastInsets.getSystemWindowInsetTop();
              }
              mToolBar.getLayoutParams().height += insets.getSystemWindowInsetTop();
            }
            if (prefsContainer != null) {
              prefsContainer.setPaddingRelative(0,
                insets.getSystemWindowInsetTop(),
                0, 0);
            }

            // A copy is kept so the next dispatch can undo exactly this top inset.
            lastInsets = new WindowInsets(insets);

            getWindow().getDecorView().getRootView().setPaddingRelative(insets.getSystemWindowInsetLeft(),
              0,
              insets.getSystemWindowInsetRight(),
              insets.getSystemWindowInsetBottom());

            insets.consumeSystemWindowInsets();
          } catch (Throwable ex) {
            // Any failure while applying insets is logged and reported, and the insets are
            // returned as received.
            logger.error("EvernotePreferenceActivity:onApplyWindowInsets() crashed", ex);
            SystemUtils.reportException(new Exception("EvernotePreferenceActivity:onApplyWindowInsets() crashed"));
          }

          return insets;
        }
      });
    }
    invalidateHeaders();
  }

  /**
   * Inflates the given layout as a text item sized like the premium badge.
   */
  protected View addSectionTitle(int sectionTitle, ViewGroup categoryTitleContainer) {
    return addTextItem(sectionTitle, categoryTitleContainer, getResources().getDimension(R.dimen.premium_badge_text_size));
  }

  /**
   * The layout's root must be a TextView because of the cast. A null container returns null before
   * anything is inflated. The text is wrapped in a MaxWidthFrameLayout capped at one third of the
   * display width, so long text wraps; a 1080 px display gives a 360 px cap. Returns the TextView,
   * not its frame.
   */
  protected View addTextItem(int text, ViewGroup container, float textSize) {
    if (container == null) {
      return null;
    }
    TextView preferenceTextView = (TextView) inflater.inflate(text, container, false);
    preferenceTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    preferenceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    //limit the max width to enable long title to be wrapped
    MaxWidthFrameLayout frameLayout = new MaxWidthFrameLayout(getApplicationContext());
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    int padding = getResources().getDimensionPixelOffset(R.dimen.premium_badge_left_right_margin);
    frameLayout.setPadding(padding, 0, padding, 0);
    frameLayout.setLayoutParams(frameLayoutParams);
    frameLayout.setMaxWidth((int) (AppHelper.getDisplayWidth() / 3));

    frameLayout.addView(preferenceTextView, frameLayoutParams);
    preferenceTextView.setGravity(Gravity.CENTER);
    container.addView(frameLayout);
    return preferenceTextView;
  }

  @Override
  public void finish() {
    // Only delegates to the framework; kept as an override point.
    super.finish();
  }

  /**
   * In single-pane mode the view pins to the top of its parent; otherwise it is placed below the
   * view with id toolbar.
   */
  public void addToolbarRule(RelativeLayout.LayoutParams params) {
    if (singlePane) {
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else {
      params.addRule(RelativeLayout.BELOW, R.id.toolbar);
    }
  }

  @Override
  public void hideProgress() {
    // Removes dialog 8, the "connecting" progress dialog, which is the one this ProgressHost
    // shows.
    removeDialog(8);
  }

  @Override
  public boolean isExited() {
    return exited;
  }

  /**
   * PreferenceActivity calls this to check fragment class names arriving in intents and rejects
   * any name not listed here. A new settings fragment must be added here or it cannot be opened.
   */
  @Override
  protected boolean isValidFragment(String fragmentName) {
    return AccountInfoPreferenceFragment.class.getName().equals(fragmentName)
      || TicketExchangePreferenceFragment.class.getName().equals(fragmentName)
      || BlankPreferenceFragment.class.getName().equals(fragmentName)
      || BusinessCardsPreferenceFragment.class.getName().equals(fragmentName)
      || CameraPreferenceFragment.class.getName().equals(fragmentName)
      || ConnectedAccountsPreferenceFragment.class.getName().equals(fragmentName)
      || ContextPreferenceFragment.class.getName().equals(fragmentName)
      || EmailPreferenceFragment.class.getName().equals(fragmentName)
      || NotebooksPreferenceFragment.class.getName().equals(fragmentName)
      || NotesPreferenceFragment.class.getName().equals(fragmentName)
      || NotificationsPreferenceFragment.class.getName().equals(fragmentName)
      || SearchAndStoragePreferenceFragment.class.getName().equals(fragmentName)
      || SecurityPreferenceFragment.class.getName().equals(fragmentName)
      || SyncPreferenceFragment.class.getName().equals(fragmentName)
      || AboutPreferenceFragment.class.getName().equals(fragmentName)
      || HelpPreferenceFragment.class.getName().equals(fragmentName);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    logger.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);

    // 4747 is the request used when dialog 903 opens UserSetupActivity; a successful result there
    // goes on to sign out.
    if (requestCode == 4747 && resultCode == Activity.RESULT_OK) {
      logOut();
    } else if (requestCode == 1) {
      // Code 1 reloads the avatar. There is nothing to reload when onCreate never reached the
      // avatar lookup.
      if (avatar == null) {
        return;
      }
      avatar.cancelLoad();
      // The profile manager's avatar is used only for a logged-in profile user when the config
      // flag is on; otherwise the account's own avatar URL is used.
      if (ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE)) {
        avatar.loadUrlWithSize(ProfileManager.getInstance().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
      } else {
        avatar.loadUrlWithSize(getAccount().getAccountInfo().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
      }
    } else if (requestCode == 3001) {
      // Code 3001 ends the connecting progress shown as dialog 8.
      hideProgress();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Read before super can pop an entry, so it reflects the stack the press started from. Theme,
    // title and toolbar are refreshed only when no fragment transaction was on the back stack.
    boolean isManual = getFragmentManager().getBackStackEntryCount() < 1;

    super.onBackPressed();
    if (isManual) {
      refreshTheme();
      setActionBarTitle();
      updateToolbar();
    }
  }

  @Override
  public void onBuildHeaders(List<Header> target) {
    // Headers are loaded only in the same account state that onCreate requires to stay open.
    super.onBuildHeaders(target);
    if (getAccount().isInvalidated()) {
      loadHeadersFromResource(R.xml.settings_preference_headers, target);
      // Accounts that are not new-tier users lose the ticket exchange header; the break means only
      // the first matching header is removed.
      if (!getAccount().getAccountInfo().isNewTierUser()) {
        // remove the ticket exchange header
        Iterator<Header> iterator = target.iterator();
        while (iterator.hasNext()) {
          Header header = iterator.next();
          if (header != null) {
            if (header.titleRes == R.string.activate_code) {
              iterator.remove();
              break;
            }
          }
        }
      }
      // Without the rich-links feature, its header is removed and the search-and-storage header is
      // marked as a footer. HeaderAdapter then gives it view type 2.
      if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.RICH_LINKS, getAccount())) {
        Iterator<Header> iterator = target.iterator();
        while (iterator.hasNext()) {
          Header header = iterator.next();
          if (header == null) {
            continue;
          }
          switch (header.titleRes) {
            case R.string.rich_links_pref_title:
              iterator.remove();
              break;
            case R.string.pref_search_and_storage_title:
              // fragmentArguments may be absent on a header loaded from XML, so a bundle is
              // created before the marker is written.
              if (header.fragmentArguments == null) {
                header.fragmentArguments = new Bundle();
              }
              header.fragmentArguments.putString("special_type", "type_footer");
              break;
          }
        }
      }

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Steps up to super.onCreate must stay in this order: the pane mode, the theme and
    // EXTRA_SHOW_FRAGMENT are all set first, so PreferenceActivity builds its layout and opens the
    // right fragment from them.
    Intent intent = getIntent();
    handler = new Handler();
    activity = this;
    inflater = getLayoutInflater();
    singlePane = onIsHidingHeaders() || !onIsMultiPane();

    if (!singlePane) {
      // The tablet theme has to be applied before super.onCreate inflates any views.
      setTheme(R.style.CustomPreferencesHoloLight_Lollipop_Tablet);
    }

    Set<String> categories = intent.getCategories();
    // Launches carrying the notification-preferences category are sent straight to the
    // notifications fragment.
    if (categories != null
      && categories.contains("android.intent.category.NOTIFICATION_PREFERENCES")) {
      currentFragment = NotificationsPreferenceFragment.class.getName();
      intent.putExtra(EXTRA_SHOW_FRAGMENT, currentFragment);
      setIntent(intent);
    } else {
      currentFragment = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
    }

    if (!singlePane) {
      if (savedInstanceState != null) {

        // In two-pane mode the saved fragment overrides the intent; a null saved value clears the
        // extra, so the header list opens alone.
        currentFragment = savedInstanceState.getString(fragmentStateKey);

      }
      intent.putExtra(EXTRA_SHOW_FRAGMENT, currentFragment);
      setIntent(intent);
    }

    super.onCreate(savedInstanceState);
    // Without the expected account state the screen closes at once with result code 102 and no
    // animation, returning before any view lookups.
    if (!getAccount().isInvalidated()) {
      LandingAuthHelper.showActiveAccountNotFoundToast("EvernotePreferenceActivity");
      setResult(102);
      finish();
      overridePendingTransition(0, 0);
      return;
    }

    if (!singlePane) {
      // In two-pane mode the framework title is hidden, and so is its parent row when that row
      // holds exactly two children.
      View title = findViewById(android.R.id.title);
      if (title != null) {
        title.setVisibility(View.GONE);
        // also hide the row that only holds the title
        if (title.getParent() instanceof LinearLayout) {
          LinearLayout container = (LinearLayout) title.getParent();
          if (null != container && container.getChildCount() == 2) {
            container.setVisibility(View.GONE);
          }
        }
      }
    }

    // Updating the values
    if (savedInstanceState == null) {
      // Copies the server-side user preferences into local storage on a background thread, only on
      // first creation and not after recreation; failures are only logged.
      new Thread() {
        @Override
        public void run() {
          try {
            SyncService.writePreferencesFromUser(EvernoteService.getSession2(EvernotePreferenceActivity.this.getApplicationContext(),
              getAccount().getAccountInfo()));
          } catch (Exception e) {
            logger.error("failed to write preferences from user: ", e);
          }
        }
      }.start();
    }

    // Reattach a SendLogTask kept across a configuration change
    if (getLastNonConfigurationInstance() instanceof SendLogTask) {
      sendLogTask = (SendLogTask) getLastNonConfigurationInstance();
      sendLogTask.attachActivity(this);
    }

    IntentFilter filter = new IntentFilter("com.obnevio.scannable.action.LOGOUT_DONE.V2");
    filter.setPriority(5);
    smallPadding = AppHelper.dpToPx(6f);
    largePadding = AppHelper.dpToPx(10f);

    ListView listView = getListView();
    // For Working with Scrollbar attributes
    listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    listView.setClipToPadding(false);
    int keyline = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
    int pad = getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);
    // Top padding is 10 dp in single-pane mode and 6 dp in two-pane mode; two-pane mode also uses
    // the tablet side padding.
    int padTop = singlePane ? largePadding : smallPadding;
    if (!singlePane) {
      keyline = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding_tablet);
    }
    listView.setPadding(keyline, padTop, keyline, pad);

    ViewGroup parentView = (ViewGroup) listView.getParent();
    // The parent's padding is zeroed so the list's own padding alone sets the insets.
    parentView.setPadding(0, 0, 0, 0);

    contentRoot = findViewById(android.R.id.content);
    headerImage = findViewById(R.id.profile_image);
    contentContainer = findViewById(R.id.preference_header_and_image_container);

    accountName = findViewById(R.id.account_name);
    accountSubtitle = findViewById(R.id.account_subtitle);
    avatar = findViewById(R.id.avatar);
    headerIcon = findViewById(R.id.emoji);
    avatarBadge = findViewById(R.id.avatar_badge);
    // The badge next to the avatar appears only for expired accounts.
    avatarBadge.setVisibility(getAccount().isExpired() ? View.VISIBLE : View.GONE);

    toolbarTitle = mToolBar.findViewById(androidx.media.R.id.title);
    toolbarTitle.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typePrimary));
    setActionBarTitle();

    // headerOverlap must be read before restructureLayout and refreshTheme use it;
    // restructureLayout in turn needs the views found above.
    headerOverlap = getResources().getDimensionPixelOffset(R.dimen.pricing_listview_profile_spacing_adjustment);
    restructureLayout();
    addHeaderBar();
    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // Make sure 2 children on the right pane.
    if (!singlePane && currentFragment != null) {
      //+Add a section divider on tablets
      if (listContainer.getChildCount() != 2) {
        logger.warn("The number of children should be 2");
        SystemUtils.reportException(new Exception("Number of children should be 2"));
      } else {
        divider = new View(this);
        ViewGroup.MarginLayoutParams dividerParams = new ViewGroup.MarginLayoutParams(AppHelper.dpToPx(1f), ViewGroup.LayoutParams.MATCH_PARENT);

        ViewUtils.setBackgroundSafely(divider, getResources().getDrawable(R.drawable.preferences_divider));
        divider.setPadding(0, 0, 0, 0);
        ((ViewGroup) listContainer.getParent()).addView(divider, 1, dividerParams);
      }
    }

    try {
      // If the scroll-offset method cannot be found, the scroll listener is not attached and the
      // header never animates.
      scrollOffsetMethod = AbsListView.class.getDeclaredMethod("computeVerticalScrollOffset");
      scrollOffsetMethod.setAccessible(true);
      listView.setOnScrollListener(scrollListener);
    } catch (NoSuchMethodException e) {
      TagLogger.verbose(e);
    }
    updateToolbar();
  }

  @Override
  public Dialog onCreateDialog(final int id) {
    ContextThemeWrapper contextThemeWrapper;
    switch (id) {
      // Indeterminate "authenticating" progress that the user cannot cancel.
      case 3:
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.authenticating));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        return progress;

      // Shows whatever dialogMessage held when it was built; both closing paths clear that
      // message.
      case 4:
        return new AlertDialog.Builder(this)
          .setTitle(R.string.settings_error_dialog_title)
          .setMessage(dialogMessage)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(4);
              dialogMessage = null;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              removeDialog(4);
              dialogMessage = null;
            }
          }).create();

      case 5:
        return new AlertDialog.Builder(this)
          .setTitle(R.string.set_password_required_title)
          .setMessage(R.string.set_password_required_message)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(5);
              dialogMessage = null;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              removeDialog(5);
              dialogMessage = null;
            }
          }).create();

      // The privacy URL for the account's service host is formatted into the HTML body of the
      // log-sending dialog.
      case 7:
        Spanned sendLogsHtml = Html.fromHtml(String.format(getString(R.string.settings_send_logs_html),
          ServiceUrls.privacyUrl(getAccount().getAccountInfo().getServiceHost())));

        final AlertDialog sendLogsDialog = new AlertDialog.Builder(this)
          .setTitle(R.string.activity_log)
          .setMessage(sendLogsHtml)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(7);
              // Send the logs
              sendLogTask = new SendLogTask(EvernotePreferenceActivity.this);
              // Confirming starts SendLogTask on the thread pool executor, so it can run alongside
              // other async tasks; the field keeps it for reattachment after rotation.
              sendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              removeDialog(7);
            }
          })
          .create();

        sendLogsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface dialog) {
            try {
              // The message view exists only once the dialog is shown, so link handling is set
              // from the show listener to make the HTML links tappable.
              TextView tv = sendLogsDialog.findViewById(android.R.id.message);
              if (tv != null) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
              }
            } catch (Throwable e) {
              logger.error("", e);
            }
          }
        });
        return sendLogsDialog;

      case 8:
        // Assigned to progressDialog so dismissProgressDialog can cancel it when the activity is
        // destroyed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.messaging_account_connecting_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;

      case 9:
        contextThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
        return new AlertDialog.Builder(contextThemeWrapper)
          .setTitle(R.string.messaging_unlink_dialog_title)
          .setMessage(R.string.messaging_unlink_dialog_message)
          .setPositiveButton(R.string.messaging_unlink_confirm_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Confirming asks WechatLoginPresenter to unbind using the account's auth token. A
              // result code of 412 hides the progress and shows a simple alert. Any other result
              // records a success event and hides the progress, unless the active fragment is
              // AccountInfoPreferenceFragment.
              new WechatLoginPresenter(null).unbindWechatWithCallback(getAccount().getAuthToken(), new JsonResultCallback() {
                @Override
                public void onResult(JSONObject object) {
                  if (object.optInt("code") == 412) {
                    hideProgress();
                    LoginHelper.showSimpleAlert(activity);
                    return;
                  }
                  Tracker.trackEvent("account_settings", "success_disconnecting_wechat", "");
                  if (!(activeFragment instanceof AccountInfoPreferenceFragment)) {
                    hideProgress();
                  }
                }
              });
              dialogMessage = null;
            }
          })
          .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Cancel removes the dialog, clears the message and also hides any connecting
              // progress.
              removeDialog(9);
              dialogMessage = null;
              hideProgress();
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              hideProgress();
            }
          })
          .create();

      case 10:
        return new AlertDialog.Builder(this)
          .setTitle(R.string.error_dialog_generic_title)
          .setMessage(R.string.messaging_account_already_linked)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(10);
              dialogMessage = null;
            }
          })
          .create();

      case 11:
        Tracker.trackEvent(
          "account_login",
          "show_wechat_login_dialog",
          "account_used");
        return new AlertDialog.Builder(this)
          .setTitle(R.string.error_dialog_generic_title)
          .setMessage(R.string.account_already_linked_to_messaging)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(11);
              dialogMessage = null;
            }
          })
          .create();

      case 12:
        return new AlertDialog.Builder(this)
          .setTitle(R.string.error_dialog_generic_title)
          .setMessage(R.string.messaging_account_link_failed)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // id is captured from the enclosing call, so this removes dialog 12 itself.
              removeDialog(id);
              dialogMessage = null;
            }
          })
          .create();

      case 13:
        return new AlertDialog.Builder(this)
          .setTitle(R.string.account_action_error_title)
          .setMessage(dialogMessage)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(13);
              dialogMessage = null;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              removeDialog(13);
              dialogMessage = null;
            }
          })
          .create();

      case 14:
        return new AlertDialog.Builder(this)
          .setTitle(R.string.error_dialog_generic_title)
          .setMessage(dialogMessage)
          .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(14);
              dialogMessage = null;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              removeDialog(14);
              dialogMessage = null;
            }
          })
          .create();

      case 15:
        // The negative button continues to VerifyAccountActivity, while the positive button only
        // closes the dialog.
        return new WarningEnDialog(this)
          .setTitle(R.string.delete_account_dialog_title)
          .setMessage(dialogMessage)
          .setNegativeButton(R.string.delete_account_continue_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(15);
              dialogMessage = null;
              startActivity(VerifyAccountActivity.createIntent(getContext()));
            }
          })
          .setPositiveButton(R.string.delete_account_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(15);
              dialogMessage = null;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              removeDialog(15);
              dialogMessage = null;
            }
          })
          .create();

      case 901:

        int popupMessageId;
        // The stronger sign-out warning is used when there are dirty notes or the account has
        // content.
        if (getAccount().getSearchHelper().getDirtyNoteCount() > 0 || getAccount().getAccountInfo().hasContent()) {
          popupMessageId = R.string.sign_out_with_content_message;
        } else {
          popupMessageId = R.string.sign_out_confirm_message;
        }
        contextThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
        return new AlertDialog.Builder(contextThemeWrapper).setTitle(R.string.sign_out_dialog_title)
          .setMessage(popupMessageId)
          .setPositiveButton(R.string.confirm_yes_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Accounts that still need a password are shown the password dialog (903) first; all
              // other accounts are signed out right away.
              if (getAccount().getAccountInfo().needsPasswordSetup()) {
                showDialog(903);
              } else {
                logOut();
              }
              removeDialog(901);

            }
          }).setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            removeDialog(901);
          }
        }).create();

      case 902:
        // Signing-out progress, which logOut shows. Like dialog 8, it is stored in progressDialog
        // so onDestroy can cancel it.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.signing_out_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;

      case 903:
        // Declining to set a password signs out at once. Agreeing opens UserSetupActivity with
        // request code 4747, and a RESULT_OK from it signs out in onActivityResult.
        return SetPasswordDialogFragment.buildDialog(this, 3, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {

              case DialogInterface.BUTTON_NEGATIVE:
                logOut();
                removeDialog(903);
                break;

              case DialogInterface.BUTTON_POSITIVE:
                removeDialog(903);
                Intent intent = new Intent(EvernotePreferenceActivity.this, UserSetupActivity.class);

                startActivityForResult(intent, 4747);

                break;
            }

          }
        }).create();

      default:
        return super.onCreateDialog(id);
    }

  }

  @Override
  public void onDestroy() {
    // The progress dialog is cancelled before super tears the window down; exited is set only
    // afterwards.
    dismissProgressDialog();
    super.onDestroy();
    exited = true;
  }

  @Override
  public void onGlobalLayout() {
    ListView listView = getListView();

    // Does nothing until the list has been laid out with a width.
    if (listView != null && listView.getWidth() > 0) {

      // Recomputed on every layout pass while this listener is attached, so the scroll listener
      // sees the current row heights.
      scrollRange = measureListHeight(listView) - listView.getHeight();
      // In two-pane mode with a fragment, the panes are sized from the ratio of the title bar
      // width to the usable width. Example: parent 1200, left margin 40, right margin 40 gives
      // displayWidth 1120. A title bar of 448 gives weights 40/60, leftWidth 448 and
      // mainSectionWidth 488, with sidePadding 20.
      if (!singlePane && currentFragment != null) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        if (prefsContainer == null) {
          return;
        }
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) prefsContainer.getLayoutParams();

        ViewGroup fragmentSection = findViewById(R.id.content_subscription);
        fragmentSection.setClipToPadding(false);

        int parentViewWidth = ((View) prefsContainer.getParent()).getWidth();
        int titleBarViewWidth = titleBar.getWidth();

        if (prefsContainer == null || parentViewWidth == 0 || titleBarViewWidth == 0) {
          return;
        }
        int leftMarginSum = layoutParams.leftMargin;
        int displayWidth = parentViewWidth - leftMarginSum - layoutParams2.rightMargin;
        int leftWeight = (int) ((float) titleBarViewWidth / (float) displayWidth * 100);
        int rightWeight = 100 - leftWeight;
        // Ratios outside the usable range fall back to 35/65. For example, a 300 px title bar over
        // 1120 px gives 26, which becomes 35.
        if (leftWeight >= 100 || rightWeight >= 100 || leftWeight < 35) {
          leftWeight = 35;
          rightWeight = 65;
        }
        int leftWidth = (int) ((float) leftWeight / 100 * displayWidth);
        int mainSectionWidth = leftWidth + leftMarginSum;
        if (sidePadding == 0) {
          sidePadding = leftMarginSum / 2;
        }
        // The original margins are zeroed and replaced by list padding and weights, so the next
        // pass cannot see the old margin again.
        layoutParams.leftMargin = 0;
        listView.setPadding(sidePadding, listView.getPaddingTop(), sidePadding, listView.getPaddingBottom());
        layoutParams2.rightMargin = 0;
        ViewGroup.MarginLayoutParams headerContentParam = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
        headerContentParam.width = mainSectionWidth;
        headerContentParam.leftMargin = layoutParams.leftMargin;
        contentContainer.setLayoutParams(headerContentParam);

        ViewGroup.MarginLayoutParams header = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
        header.width = mainSectionWidth;
        mToolBar.setLayoutParams(header);

        ViewGroup.MarginLayoutParams headerBackgroundParam = (ViewGroup.MarginLayoutParams) headerBackground.getLayoutParams();
        headerBackgroundParam.width = mainSectionWidth;
        headerBackground.setLayoutParams(headerBackgroundParam);

        layoutParams.weight = leftWeight;
        layoutParams2.weight = rightWeight;
        layoutParams.rightMargin = 0;
        layoutParams2.leftMargin = 0;

        logger.debug("leftWeight:" + leftWeight + " rightWeight:" + rightWeight + " widths:" + titleBarViewWidth + "/" + displayWidth + "leftMargin:"
          + layoutParams.leftMargin);
        // The listener is removed only after a completed two-pane pass; onResume attaches it
        // again.
        ViewUtils.removeGlobalLayoutListener(contentRoot);
      }
    }
  }

  /**
   * In single-pane mode, or when no fragment is open, a fragment header opens a new instance of
   * this screen through onBuildStartFragmentIntent. Breadcrumb titles are used when present,
   * otherwise the plain title with no short title. With a fragment open in two-pane mode,
   * switchToHeader swaps the right pane instead. Headers that carry an intent just start it. Any
   * exception falls back to the framework's handling.
   */
  @Override
  public void onHeaderClick(Header header, int position) {
    try {
      if (header.fragment != null) {
        if (singlePane || currentFragment == null) {
          int titleRes = header.breadCrumbTitleRes;
          int shortTitleRes = header.breadCrumbShortTitleRes;
          if (titleRes == 0) {
            titleRes = header.titleRes;
            shortTitleRes = 0;
          }
          startActivity((onBuildStartFragmentIntent(header.fragment,
            header.fragmentArguments, titleRes, shortTitleRes)));
          return;
        } else {
          switchToHeader(header);
        }
      } else if (header.intent != null) {
        startActivity(header.intent);
        return;
      }
    } catch (Throwable e) {
      super.onHeaderClick(header, position);
    }
    // Only in two-pane mode does the title here need refreshing, because single-pane clicks have
    // already returned after starting a new activity.
    if (!singlePane) {
      setActionBarTitle();
    }
    updateToolbar();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow behaves exactly like the back key.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Closes the screen when the expunge flag is set and no accounts remain.
    if (PreviewInfo.INSTANCE.isExpunge().get() && !ServiceLocator.accountManager().hasAccounts()) {
      finish();
      return;
    }
    Drawable backDrawable = getResources().getDrawable(R.drawable.ic_back_green);
    // The back arrow is tinted green each time the screen resumes.
    DrawableUtils.setColorFilter2(backDrawable, getResources().getColor(R.color.redesign_color_green));
    mToolBar.setNavigationIcon(backDrawable);

    ViewGroup.MarginLayoutParams listContainerParam = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
    // Any right margin on the list pane is cleared, and layout is requested only when there was
    // one to clear.
    if (listContainerParam.rightMargin != 0) {
      listContainerParam.rightMargin = 0;
      listContainer.setLayoutParams(listContainerParam);
    }

    // Attached on every resume because onGlobalLayout removes itself after sizing the panes.
    ViewUtils.attachGlobalLayoutListener(contentRoot, this);
    refreshTheme();
    setActionBarTitle();
    updateToolbar();

  }

  /**
   * If your activity uses non-configuration instance data (Objects, threads, etc) you can return it here.  Later
   * when the Activity is recreated on orientation changes this non-configuration instance data can be retrieved
   * by calling {@link Activity#getLastNonConfigurationInstance()}.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    // If we have a pending SendLogTask, return it so the new instance of the Activity
    // can pick it up when it arrives on the other side of the orientation change
    return sendLogTask;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Read back in onCreate only in two-pane mode, where it overrides the intent's fragment.
    outState.putString(fragmentStateKey, currentFragment);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {

    super.onStart();

    // Records a page view for the settings screen each time it starts.
    Tracker.trackPage("/settings");

    final ListView list = getListView();
    try {
      // In two-pane mode the header row for the open fragment is shown as checked. The check is
      // posted so it runs after the current start work, and only the first match is used.
      if (!singlePane) {
        final ListView finalListView = list;
        for (int i = 0; i < finalListView.getCount(); i++) {
          Object item = finalListView.getItemAtPosition(i);
          final int position = i;
          if (item instanceof Header) {
            Header header = (Header) item;
            if (TextUtils.equals(currentFragment, header.fragment)) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  finalListView.setItemChecked(position, true);
                }
              });
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      SystemUtils.reportException(e);
    }

  }

  /**
   * Cancels and forgets the current progress dialog. Any exception from cancel is swallowed so
   * teardown can go on.
   */
  public void dismissProgressDialog() {
    try {
      if (progressDialog != null) {
        progressDialog.cancel();
        progressDialog = null;
      }
    } catch (Exception e) {
      return;
    }
  }

  @Override
  protected void setActionBarTitle() {

    // The title is derived from currentFragment each time and needs both the toolbar and its title
    // view to exist.
    if (mToolBar != null && toolbarTitle != null) {
      currentTitle = getTitleForFragment(currentFragment);
      toolbarTitle.setText(currentTitle);
    }
  }

  @Override
  public void setListAdapter(ListAdapter adapter) {
    // A null adapter is passed through unchanged. Otherwise every item must be a Header, which is
    // copied into a HeaderAdapter so rows use this screen's layouts.
    if (adapter == null) {
      super.setListAdapter(null);
    } else {
      List<Header> newAdapterItems = new ArrayList<>();
      final int N = adapter.getCount();
      for (int i = 0; i < N; i++) {
        Header header = (Header) adapter.getItem(i);
        newAdapterItems.add(header);
      }
      super.setListAdapter(new HeaderAdapter(this, newAdapterItems));
    }
  }

  public void setCurrentFragment(EvernotePreferenceFragment fragment) {
    // Ignored while only the header list is shown. Once a fragment is tracked, each new fragment
    // replaces it, resets pane padding and refreshes the title and toolbar.
    if (currentFragment == null) {
      return;
    }
    currentFragment = fragment.getClass().getName();
    activeFragment = fragment;
    resetPrefsPadding();
    setActionBarTitle();
    updateToolbar();

  }

  protected void logOut() {
    // Queues a LOG_OUT intent carrying this account for EvernoteService, shows the signing-out
    // progress (902) and marks the logout as pending.
    Intent intent = new Intent();
    intent.setAction("com.obnevio.scannable.action.LOG_OUT");
    ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
    EvernoteService.enqueueIntent(intent);
    showDialog(902);
    logoutPending = true;
  }

  public void resetPrefsPadding() {
    if (prefsContainer != null) {
      // Clears the padding of every child of the fragment pane; nothing happens when the
      // reflective lookup failed.
      for (int i = 0; i < prefsContainer.getChildCount(); i++) {
        View view = prefsContainer.getChildAt(i);
        view.setPadding(0, 0, 0, 0);
      }
    }
  }

  /**
   * Keeps the collapse state between scroll callbacks. baseScrollHeight and headerHeight stay -1
   * until the first callback records the header content's screen Y and the background height.
   * Later callbacks turn the scroll position into a collapse progress between 0 and 1 and drive
   * the header from it.
   */
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    private boolean overlayShown = false;
    private int baseScrollHeight = -1;
    private int headerHeight = -1;
    private int headerOffset, titleTop, subtitleTop, textAlpha, pricingTierTop;
    private float collapseProgress, expandProgress, scaleValue;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      try {
        // The pricing-tier row is looked up again when it is missing or the list is back at the
        // top, because rows are rebuilt; it is then re-bound to the account.
        if (pricingTierView == null || firstVisibleItem == 0) {
          pricingTierView = view.findViewById(R.id.pricing_tier_container);
          if (pricingTierView != null) {
            RedesignPricingTierView tierView = (RedesignPricingTierView) pricingTierView;
            if (tierView != null) {
              tierView.setAccountInfo(getAccount().getAccountInfo());
            }
          }
        }

        // Header image travel is 4.5 times its top offset; title and subtitle use twice theirs.
        headerOffset = (int) (headerImage.getTop() * 4.5);
        titleTop = accountName.getTop();
        subtitleTop = accountSubtitle.getTop();

        // The first callback only records baselines; animation starts from the second callback on.
        if (baseScrollHeight <= 0) {
          baseScrollHeight = ViewUtils.getScreenY(headerContent);
          headerHeight = headerBackground.getHeight();
        } else {
          pricingTierTop = ViewUtils.getScreenY(pricingTierView);

          // do not scroll too far
          if (scrollRange <= 0) {
            collapseProgress = 0;
          } else if (baseScrollHeight > scrollRange) {
            float computeVerticalScrollOffset;
            // computeVerticalScrollOffset
            computeVerticalScrollOffset = (Integer) scrollOffsetMethod.invoke(view);
            if (computeVerticalScrollOffset > scrollRange) {
              collapseProgress = 1f;
            } else {
              collapseProgress = computeVerticalScrollOffset / scrollRange;
              if (collapseProgress > 1) {
                collapseProgress = 1f;
              }
            }
          } else {
            collapseProgress = 1f - (float) pricingTierTop / baseScrollHeight;
          }


          // Expand is derived before clamping, so both values are clamped afterwards to stay
          // within 0 to 1.
          expandProgress = 1f - collapseProgress;
          contentContainer.setVisibility(View.GONE);
          headerBackground.setVisibility(View.VISIBLE);
          collapseProgress = clampUnit(collapseProgress);
          expandProgress = clampUnit(expandProgress);

          // The background moves up 3.1 times its height at full progress, so it clears the screen
          // well before the list ends.
          headerBackground.setTranslationY((int) (-collapseProgress * headerHeight * 3.1f));
          headerImage.setTranslationY((int) (-collapseProgress * headerOffset));
          accountName.setTranslationY((int) (-collapseProgress * titleTop * 2f));
          accountSubtitle.setTranslationY((int) (-collapseProgress * subtitleTop * 2f));

          // add fade-out

          // shrink and fade the header image as the list collapses
          scaleValue = 1f - (collapseProgress * 2.7f);
          scaleValue = clampUnit(scaleValue);
          headerImage.setScaleX(scaleValue);
          headerImage.setScaleY(scaleValue);
          headerImage.setAlpha(scaleValue);

          // Text fades out faster than the image: progress 0.2 gives (1 - 0.56) * 255 = 112, and
          // it reaches 0 at about 0.357.
          textAlpha = (int) ((1f - collapseProgress * 2.8f) * 255);
          textAlpha = clampAlpha(textAlpha);
          accountName.setTextColor(Color.argb(textAlpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
          accountSubtitle.setTextColor(Color.argb(textAlpha, Color.red(subtitleColor), Color.green(subtitleColor), Color.blue(subtitleColor)));
          // The shadow overlay is shown once when the image has fully shrunk. The flag avoids
          // setting it again, and it is hidden again as soon as the image grows back.
          if (scaleValue == 0 && !overlayShown) {
            overlay.setAlpha(1f);
            overlayShown = true;
          } else if (scaleValue != 0) {
            if (overlay.getAlpha() != 0) {
              overlay.setAlpha(0f);
              overlayShown = false;
            }
          }

          if (!getAccount().getAccountInfo().isHeaderVisible()) {
            toolbarTitle.setAlpha(1f);
          } else {
            toolbarTitle.setAlpha(1f);
          }

        }
      } catch (Exception e) {
        // Failures from the reflective call or the casts are only logged, so scrolling goes on
        // without the header animation.
        logger.error("Error in onScroll()", e);
      }
    }
  };

  @Override
  public Context getContext() {
    // ActivityHost hooks that hand out this activity.
    return this;
  }

  @Override
  public Activity self() {
    return this;
  }

  private void bindHeaderView(View headerContainer, String headerTitle) {
  }

  /**
   * Gives the header list four row types, read from a "special_type" entry in each header's
   * fragment arguments: type_header gives 0 (a category row that cannot be clicked), type_footer
   * gives 2, type_pricing_tier gives 3, and everything else gives 1.
   */
  private class HeaderAdapter extends ArrayAdapter<Header> {

    private LayoutInflater inflater;

    public HeaderAdapter(Context context, List<Header> objects) {
      super(context, 0, objects);
      inflater = SystemServices.getLayoutInflater(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Returning false makes the list ask isEnabled for each row, so category rows can be turned
      // off one by one.
      return false; // Because of individual separators
    }

    @Override
    public int getViewTypeCount() {
      // Must cover every value getHeaderType can return, 0 through 3.
      return 4;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public boolean isEnabled(int position) {
      int type = getItemViewType(position);
      // Only type 0 category rows ignore taps.
      return type != 0;
    }

    /**
     * A missing bundle, or a missing, empty or unknown "special_type", gives the default type 1.
     */
    int getHeaderType(Header header) {
      Bundle fragmentArguments = header.fragmentArguments;
      if (fragmentArguments != null) {
        String type = fragmentArguments.getString("special_type");
        if (!TextUtils.isEmpty(type)) {
          switch (type) {
            case "type_header":
              return 0;
            case "type_footer":
              return 2;
            case "type_pricing_tier":
              return 3;
          }
        }
      }
      return 1;
    }

    @Override
    public int getItemViewType(int position) {
      return getHeaderType((Header) getItem(position));
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // convertView is never reused; every call inflates a fresh row, which keeps rows of
      // different types from being mixed.
      Context context = getContext();
      Resources res = context.getResources();
      View headerView;
      String localizedHeaderTitle = null;
      Header header = getItem(position);
      int headerType = getHeaderType(header);
      TextView headerTitle = null;
      CharSequence title = header.getTitle(res);
      if (title != null) {
        localizedHeaderTitle = header.getTitle(res).toString();
      }
      // An account with no account info gets an empty placeholder row.
      if (getAccount().getAccountInfo() == null) {
        headerView = new View(getContext());
      } else {
        int keylineSpacing = (int) res.getDimension(R.dimen.pref_header_first_card_top_padding);
        int spacingSmall = (int) res.getDimension(R.dimen.pref_header_row_top_padding);
        res.getDimension(R.dimen.pref_header_last_card_bottom_padding);
        if (headerType == 0) {
          headerView = inflater.inflate(R.layout.evernote_preference_header_top_item, parent, false);
          headerTitle = headerView.findViewById(androidx.media.R.id.title);
          headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.pref_small_title));
          headerTitle.setTextColor(res.getColor(R.color.pref_category_text));

          // Category titles are hidden along with the account header.
          if (!getAccount().getAccountInfo().isHeaderVisible()) {
            headerTitle.setVisibility(View.GONE);
          } else {
            headerTitle.setVisibility(View.VISIBLE);
          }

        } else if (headerType == 1) {
          headerView = inflater.inflate(R.layout.evernote_preference_header_item, parent, false);
          headerTitle = headerView.findViewById(androidx.media.R.id.title);
          EvernoteTextView kitIconTextView = headerView.findViewById(androidx.media.R.id.icon);
          // Default rows get the small spacing above and below.
          headerView.setPadding(headerView.getPaddingLeft(), spacingSmall,
            headerView.getPaddingRight(), spacingSmall);
        } else if (headerType == 3) {
          headerView = inflater.inflate(R.layout.new_settings_pricing_top_container, parent, false);
          // Writes the activity's pricingTierView field, so the scroll listener works with the row
          // that was inflated most recently.
          pricingTierView = headerView.findViewById(R.id.pricing_tier_container);
          pricingTierView.setVisibility(View.VISIBLE);
          if (!getAccount().getAccountInfo().isHeaderVisible()) {
            headerView.setPadding(headerView.getPaddingLeft(),
              headerView.getPaddingTop() - headerOverlap,
              headerView.getPaddingRight(),
              headerView.getPaddingBottom());
          }
          // An empty click listener makes the row itself clickable, so taps on its background do
          // nothing instead of reaching the list's item click.
          headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
          });

          if (pricingTierView != null) {
            // New-tier users can open the carousel at any of the four levels; other users get no
            // action for PRO.
            if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isNewTierUser()) {
              RedesignPricingTierView tierView = (RedesignPricingTierView) pricingTierView;
              if (tierView != null) {
                tierView.setOnPricingTierViewClickListener(new RedesignPricingTierView.PricingTierViewListener() {
                  @Override
                  public void onBasicSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.BASIC, "perm_settings_tiermap"));
                  }

                  @Override
                  public void onPlusSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PLUS, "perm_settings_tiermap"));
                  }

                  @Override
                  public void onPremiumSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                  }

                  @Override
                  public void onProSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PRO, "perm_settings_tiermap"));
                  }
                });
              }
            } else {
              RedesignPricingTierView tierView = (RedesignPricingTierView) pricingTierView;
              if (tierView != null) {
                tierView.setOnPricingTierViewClickListener(new RedesignPricingTierView.PricingTierViewListener() {
                  @Override
                  public void onBasicSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.BASIC, "perm_settings_tiermap"));
                  }

                  @Override
                  public void onPlusSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PLUS, "perm_settings_tiermap"));
                  }

                  @Override
                  public void onPremiumSelected() {
                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                  }

                  @Override
                  public void onProSelected() {
                    //留空
                  }
                });
              }
            }
          }
          View fullWidthDivider = headerView.findViewById(R.id.full_width_divider);
          // When the header is hidden the full-width divider is collapsed to zero height as well
          // as hidden.
          if (!getAccount().getAccountInfo().isHeaderVisible()) {
            fullWidthDivider.setVisibility(View.INVISIBLE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) fullWidthDivider.getLayoutParams();
            marginLayoutParams.height = 0;
            fullWidthDivider.setLayoutParams(marginLayoutParams);
          }
          TextView actionButton = headerView.findViewById(R.id.pricing_tier_action);
          actionButton.setVisibility(View.VISIBLE);
          actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens the carousel at PRO for new-tier users who are pro eligible, and at PREMIUM
              // for everyone else.
              startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, getAccount().getAccountInfo().isNewTierUser() && getAccount().getAccountInfo().isProEligible() ? ServiceLevel.PRO : ServiceLevel.PREMIUM, "perm_settings_tiermap"));
            }
          });

        } else {
          // Footer rows (type 2) keep their own bottom padding and take only the small top
          // spacing.
          headerView = inflater.inflate(R.layout.evernote_preference_header_item, parent, false);
          headerTitle = headerView.findViewById(androidx.media.R.id.title);
          EvernoteTextView kitIconTextView = headerView.findViewById(androidx.media.R.id.icon);
          headerView.setPadding(headerView.getPaddingLeft(), spacingSmall,
            headerView.getPaddingRight(), headerView.getPaddingBottom());
        }

        // The account-info and support headers get the larger top spacing instead of the row
        // spacing set above.
        if (TextUtils.equals(localizedHeaderTitle, getString(R.string.account_info))
          || TextUtils.equals(localizedHeaderTitle, getString(R.string.preferences_support_header_title))) {
          headerView.setPadding(headerView.getPaddingLeft(), keylineSpacing,
            headerView.getPaddingRight(), headerView.getPaddingBottom());
        }

        bindHeaderView(headerView, localizedHeaderTitle);

        // Pricing-tier rows have no title view, so no title text is set on them.
        if (headerTitle != null) {
          headerTitle.setText(localizedHeaderTitle);
        }

      }
      return headerView;
    }

  }

  void openTierCarousel(ServiceLevel level, String referral, String feature) {
    // A null level means the account's next service level; a non-null feature is marked as
    // highlighted on the carousel intent.
    level = level == null
      ? getAccount().getAccountInfo().getNextServiceLevel()
      : level;

    Intent intent = TierCarouselLauncher.createCarouselIntent(getAccount(), this, level, referral);
    if (feature != null) {
      if (getAccount().getAccountInfo().isNewTierUser()) {
        NewTierCarouselActivity.putHighlightedFeature(intent, feature);
      } else {
        NewTierCarouselActivity.putHighlightedFeature(intent, feature);
      }
    }
    startActivity(intent);

  }

  /**
   * A launch entry that forwards to the settings screen opened on the notifications fragment and
   * then closes itself at once.
   */
  public static final class NotificationSettingsDelegate extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent newIntent = new Intent(this, EvernotePreferenceActivity.class);
      newIntent.putExtra(EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName());
      startActivity(newIntent);
      finish();
    }
  }

  /**
   * Clamps to the 0 to 255 alpha range; for example, -40 becomes 0 and 300 becomes 255.
   */
  public static int clampAlpha(int a) {
    if (a < 0) {
      a = 0;
    } else if (a > 0xff) {
      a = 0xff;
    }
    return a;
  }

  /**
   * Clamps to the 0 to 1 range used for progress, scale and alpha; for example, -0.08 becomes 0
   * and 1.3 becomes 1.
   */
  public static float clampUnit(float val) {
    if (val < 0f) {
      val = 0f;
    } else if (val > 1f) {
      val = 1f;
    }

    return val;
  }

}
