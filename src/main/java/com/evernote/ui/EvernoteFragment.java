package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StorageMigrationJob.MigrationStatus;
import com.evernote.client.StorageMigrationJob.MigrationStatusListener;
import com.evernote.client.SyncService;
import com.evernote.help.Tutorial.TutorialHost;
import com.evernote.help.Tutorial.TutorialStep;
import com.evernote.help.Tutorial.TutorialStepId;
import com.evernote.help.TutorialManager;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.EnumMap;
import java.util.Map;

import logging2.TagLogger;

/**
 * Base class for Evernote fragments. This provides common functions to communicate
 * with the containing EvernoteFragmentActivity.
 */
public abstract class EvernoteFragment extends BetterFragment<EvernoteFragmentActivity>
        implements View.OnClickListener, ActionBarInterface, PullToRefreshSupport, Toolbar.OnMenuItemClickListener {

    public interface HomeIconInterceptor {
        public boolean interceptHomeIconClick(EvernoteFragment f);
    }

    public interface SkittleProvider {
        public Skittle getSkittle();
    }

    private static final boolean DEBUG = false;

    protected static final TagLogger LOGGER = TagLogger.forClass(EvernoteFragment.class);

    private static final int TAG_OPTIONS_MENU = R.id.tag_options_menu;

    protected Toolbar mToolbar;

    protected TopStaticBannerView mStaticBannerView;

    protected Bundle mSavedInstanceState;

    /**
     * if restore with really fragment onSaveInstance
     */
    private Bundle mTempSavedInstanceState;

    private static final long MIN_PULL_TO_REFRESH_TIME = 1000;
    private static final String SI_EXPORTED_RESOURCES = "SI_EXPORTED_RESOURCES";
    protected Vibrator mVibrator;

    protected static final int STATE_NOT_VISIBLE = 0;
    protected static final int STATE_VISIBLE = 1;
    protected static final int STATE_FOREGROUND = 2;
    private boolean mIsSyncing = false;

    private boolean mProgressActive = false;
    private Intent mExportResourcesIntent = null;

    /**
     * These are the same two actions that isPullToRefreshSyncEvent tests for.
     */
    protected void addPullToRefreshSyncIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_ERROR");
    }

    /**
     * Automatically opens the skittle provided by the given
     * {@link SkittleProvider}, postDelayed() to the message handler.
     */
    protected void autoOpenSkittle(@NonNull final SkittleProvider provider) {
        // The first attempt is allowed to retry once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoOpenSkittle(true, provider);
            }
        }, 200L);
    }

    /**
     * This runs either from the 5 second cap or from the delayed retry in
     * dismissPullToRefreshSpinner. When it comes from the retry, the elapsed time is then at least
     * the minimum, so the spinner is cleared.
     */
    private final Runnable mPullToRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPullToRefresh) {
                updateProgressBarVisibility();
            }
            dismissPullToRefreshSpinner();
        }
    };

    protected int mVisibleState = STATE_NOT_VISIBLE;
    protected int mFragmentResultCode = Activity.RESULT_CANCELED;
    protected Intent mFragmentData = null;
    @Nullable
    protected Intent mIntent = null;

    protected final Map<TutorialStepId, TutorialStep> mLoadedTutorialSteps = new EnumMap<>(TutorialStepId.class);

    protected SwipeRefreshLayout mPullToRefreshContainer;
    protected boolean mPullToRefresh = false;

    /**
     * Set by fragments that want the screen's soft keyboard shown/hidden events in
     * onSoftKeyboardStateChanged.
     */
    protected boolean mInterestedInKeyboardEvents = false;

    /**
     * Called by the host when the soft keyboard is shown or hidden, if mInterestedInKeyboardEvents
     * is set.
     */
    public void onSoftKeyboardStateChanged(boolean visible) {
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Preference events that arrive after the fragment has detached are dropped before
            // they reach subclasses.
            if (!isAttachedToActivity()) {
                return;
            }

            onSharedPreferenceChangedEvent(prefs, key);
        }
    };

    protected String mScreenTitle = null;
    private HomeIconInterceptor mHomeIconClickedListener = null;
    private long mPullToRefreshStartTime;


    /**
     * The status change may arrive off the UI thread, so the banner update hops to it. This
     * listener is registered only between onStart and onStop.
     */
    protected MigrationStatusListener mMemStatusListener = new MigrationStatusListener() {
        @Override
        public void onStatusChanged(MigrationStatus oldStatus, MigrationStatus newStatus) {
            LOGGER.debug("Memory State Preference Changed old: " + oldStatus.name() + " new: " + newStatus.name());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EvernoteFragment.this.updateTopBanner();
                }
            });
        }
    };

    /**
     * Commands the containing fragment activity to finish.
     */
    @Override
    protected void finishActivity() {
        // The activity receives the finish as an ACTION_FRAGMENT_FINISHED action, so it decides
        // how to close.
        mActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"));
    }

    // Bundle Helpers

    /**
     * Something that is passed into {@link Bundle}.
     * The key {@param name} in the arguments bundle is used to access value. If this fails, the
     * extra with the key {@param extraName} in the given {@param extrasBundle} is used. If this
     * also fails, null will be returned.
     *
     * @param extrasBundle The bundle that will be read first.
     * @param name         The key {@param name} in the arguments bundle is used to access
     *                     value. If this fails, the extra with the key {@param extraName} in
     *                     the given {@param extrasBundle} is used.
     * @param extraName    The key if the bundle extra.
     * @return Value of the parameter or null if the key doesn't exist in the bundles.
     */
    protected Object getBundleParameter(Bundle extrasBundle, String name, String extraName) {
        // A value from the fragment arguments wins. The extras bundle is read only when the
        // arguments are missing or hold no value under that key.
        Object parameter = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            parameter = arguments.get(name);
        }
        if (parameter == null && extrasBundle != null) {
            parameter = extrasBundle.get(extraName);
        }
        return parameter;
    }

    protected Context getContextThemeWrapper() {
        if (ScreenUtil.isTablet2()) {
            return new ContextThemeWrapper(mActivity, R.style.AppThemeNavigationLeft);
        } else {
            return new ContextThemeWrapper(mActivity, R.style.AppTheme_Dark);
        }
    }

    @Nullable
    public Intent getCurrentIntent() {
        // The intent set by handleIntent takes precedence over the host activity's intent. The
        // result is null when neither exists.
        return mIntent != null ? mIntent : getHostActivity() != null ? getHostActivity().getIntent() : null;
    }

    /**
     * When a custom view is added to the toolbar , this function sets its layout params.
     */
    protected Toolbar.LayoutParams getCustomViewLayoutParams() {
        return new Toolbar.LayoutParams(Gravity.RIGHT);
    }

    public SmoothProgressBar getProgressBar() {
        return mActivity.getProgressBar();
    }

    /**
     * Get the current result code from fragment
     *
     * @return fragment's result code
     */
    public int getResultCode() {
        return mFragmentResultCode;
    }

    /**
     * Get the current result data from fragment
     *
     * @return fragment's result data
     */
    public Intent getResultData() {
        return mFragmentData;
    }

    /**
     * Formerly getIntentFilter().
     */
    public IntentFilter getSyncIntentFilter() {
        if (isAttachedToActivity()) {
            EvernoteFragmentActivity activity = mActivity;
            return activity.mSyncIntent;
        } else {
            return null;
        }
    }

    public String getTitleText() {
        return mScreenTitle;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    protected TopStaticBannerView getTopBanner(boolean c) {
        // The ViewStub is inflated lazily, and only when c is true. The result is cached until
        // onDestroyView clears it, so a new view inflates its own stub.
        if (mStaticBannerView == null && c) {
            View view = getView();
            if (view != null) {
                View viewStub = view.findViewById(R.id.ts_banner);
                if (viewStub != null) {
                    mStaticBannerView = (TopStaticBannerView) ((ViewStub) viewStub).inflate();

                    // For NewNoteFragment, the inflated banner gets a 20 dp bottom margin. This
                    // assumes the stub sits in a RelativeLayout, or the cast fails.
                    if (mStaticBannerView != null && this instanceof NewNoteFragment) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mStaticBannerView.getLayoutParams();
                        lp.bottomMargin = AppHelper.dpToPx(20);
                        mStaticBannerView.setLayoutParams(lp);
                    }
                }
            }
        }

        return mStaticBannerView;
    }

    /**
     * Transmits an action to the containing fragment activity.
     *
     * @param intent Intent to transmit.
     */
    public void handleFragmentAction(Intent intent) {
        // A request code of -1 asks for no result back.
        handleFragmentAction(intent, -1);
    }

    /**
     * As a result of an Intent triggered from an Intent filter, this
     * function handles a bundle that may have come in via the Intent
     *
     * @param intent (new) Intent to handle
     * @return true to consume the intent, false to continue using it as before.
     */
    public boolean handleIntent(Intent intent) {
        // The stored intent replaces the activity's intent for getCurrentIntent. The banner update
        // is posted, not run inline, and false lets the caller keep processing the intent.
        mIntent = intent;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTopBanner();
            }
        });
        return false;
    }

    /**
     * Launches the Activity for taking a text or picture new note.
     * This function should be called from the global option menu entries.
     */
    public void handleNewNoteClick() {
        Intent intent = new Intent();
        intent.setClass(mActivity, NewNoteActivity.class);
        startActivity(intent);
    }

    /**
     * Makes the expired pull to refresh sync spinner disappear.
     */
    protected void dismissPullToRefreshSpinner() {
        if (mPullToRefresh) {
            mHandler.removeCallbacks(mPullToRefreshRunnable);
        }
        long elapsed = System.currentTimeMillis() - mPullToRefreshStartTime;

        // mPullToRefreshStartTime is measured with System.currentTimeMillis. A spinner dismissed
        // early by a fast sync still stays up for at least one second before this branch clears
        // the syncing flags.
        if (elapsed < MIN_PULL_TO_REFRESH_TIME) {
            mHandler.postDelayed(mPullToRefreshRunnable, MIN_PULL_TO_REFRESH_TIME - elapsed);
            LOGGER.debug("Delaying dismissal of pull to refresh. Elapsed: " + elapsed);
        } else {
            mPullToRefresh = false;
            mIsSyncing = false;
            mPullToRefreshContainer.setRefreshing(false);
            resetPullToRefreshEndPosition();

            updateProgressBarVisibility();
        }
    }

    protected void exportResource(Account2 account, String resourceGuid,
                                  String asFileName, boolean forceUserChoice) {
        this.exportResources(account, new String[]{resourceGuid}, asFileName, forceUserChoice, null);
    }

    /**
     * The export intent is only built and stored here. It is sent later, from
     * onRequestPermissionsResult or onActivityResult, once storage access is resolved.
     */
    protected void exportResources(Account2 account, String[] selectedResourceGuids,
                                   String dstFullOutName, boolean forceUserChoice, int[] rejectCheckBoxIds) {
        mExportResourcesIntent = EvernoteService.exportResources(account, selectedResourceGuids, dstFullOutName, forceUserChoice, rejectCheckBoxIds);
    }

    /**
     * Searches the current active view for an action menu with the id
     * If detail or list view is not yet visible or does not contain
     * the display take action, then null is returned.
     *
     * @param id the action bar menu resource id to search for
     * @return When found, returns the view for the action menu view.
     * Otherwise, null is returned.
     */
    public View findActionMenuViewByMenuId(int id) {
        if (mActivity != null) {
            return mActivity.findViewById(id);
        }
        return null;
    }

    /**
     * @return the google analytics name associated with this fragment. Null
     * if no GANAME has been provided.
     */
    public String getGAName() {
        return "";
    }

    /**
     * @return if this is a business fragment or not; default is false
     */
    public boolean isBusiness() {
        return false;
    }

    protected boolean isOwnToolbarMenu(@Nullable Menu menu) {
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    @Deprecated
    public View getCustomView() {
        return null;
    }

    public boolean handleSyncEvent(Context context, Intent intent) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void refresh() {
        // no op for subclasses
    }

    public void onActionModeStarted(boolean started) {
        // Pull to refresh is blocked while an action mode is active and re-enabled when it ends.
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(!started);
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 account) {
        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (EvernoteFragmentActivity) getHostActivity();

        // The activity's shared filter is fetched, extended by the subclass, then written back.
        IntentFilter syncIntentFilter = getSyncIntentFilter();
        addSyncIntentFilter(syncIntentFilter);
        setSyncIntentFilter(syncIntentFilter);
        setHasOptionsMenu(true);
    }

    /**
     * Resumes a pending resource export once the storage permission explanation has been accepted.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Only the storage explanation screen's result resumes the export. It needs RESULT_OK
            // and a STORAGE_REQUIRED or STORAGE_REQUIRED_DENIED explanation. This request code is
            // not passed to super.
            case 8290:
                if (mActivity != null && mExportResourcesIntent != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        PermissionExplanationActivity.Explanation explanation =
                                (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");
                        if (explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED
                                || explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED) {
                            EvernoteService.forwardToService(mExportResourcesIntent);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mActivity = (EvernoteFragmentActivity) getHostActivity();
    }

    @Override
    public void onClick(View view) {
        // vibrate
        if (view.isHapticFeedbackEnabled()) {
            mVibrator.vibrate(10);
        }
    }

    /**
     * The state bundle is kept for subclasses before super runs. A non-empty one is held aside
     * until onStart, which hands it to the tutorial manager once and then drops it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        mActivity = (EvernoteFragmentActivity) getHostActivity();

        if (savedInstanceState != null) {
            if (!savedInstanceState.isEmpty()) {
                mTempSavedInstanceState = savedInstanceState;
            }
            // A pending export intent survives recreation. The permission or explanation result
            // that arrives afterwards can still forward it.
            mExportResourcesIntent = savedInstanceState.getParcelable(SI_EXPORTED_RESOURCES);
        }

        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        mActivity.showingContextMenu(this);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Menus of other toolbars, or of the activity, are not inflated into. Only the menu of
        // this fragment's own toolbar gets getOptionMenuResId().
        if (isOwnToolbarMenu(menu)) {
            int menuResId = getOptionMenuResId();
            if (menuResId > 0) {
                try {
                    inflater.inflate(menuResId, menu);
                } catch (Resources.NotFoundException e) {
                    if (!ServiceLocator.features().isPublicBuild()) {
                        throw new InflateException("Error inflating option menu", e);
                    }
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.debug(getClass().getSimpleName() + ".onCreateView()");
        // This is reset on every new view, so delayed work such as autoOpenSkittle runs again
        // after a view is recreated.
        mbIsExited = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;

        // The activity's context-menu fragment reference is cleared only if it still points at
        // this fragment.
        if (mActivity != null && mActivity.mContextMenuFragment == this) {
            mActivity.mContextMenuFragment = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pull to refresh is disabled before the view goes away. The banner reference is dropped
        // because it belongs to the destroyed view.
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(false);
        }
        super.onDestroyView();
        mStaticBannerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onHomeIconClicked() {
        // The interceptor gets the first chance. The activity finishes when there is none or when
        // it returns false.
        if (mHomeIconClickedListener == null
                || !mHomeIconClickedListener.interceptHomeIconClick(this)) {
            mActivity.finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /**
     * Called to handle the manual sync and pull to refresh actions
     * from the action bar.
     */
    protected void onOptionsSync() {
        SyncService.requestSync(mActivity, new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "manual sync via menu," + getClass().getName());
    }

    /**
     * Visibility states go NOT_VISIBLE, then VISIBLE on start, FOREGROUND on resume, VISIBLE on
     * pause and NOT_VISIBLE on stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        mVisibleState = STATE_VISIBLE;
    }

    @Override
    public final void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isOwnToolbarMenu(menu)) {
            onPrepareOptionsMenuInternal(menu);
        }
    }

    /**
     * Triggers the actual sync operation. It can be overwritten for customing the sync behavior.
     * <p>
     * The default implementation sync only for the current account.
     */
    protected void onPullSync() {
        SyncService.requestSync(mActivity, new SyncService.SyncOptions(getAccount(), false, SyncService.SyncReason.MANUAL, false), "manual sync via pull to refresh" + getClass().getName());
    }

    /**
     * Do whatever needs to happen to perform a pull to refresh. The intent of this
     * method is to provide a central location overridden pull to refresh behavior
     */
    public void onPullToRefresh() {
        onPullSync();
        startPullToRefreshDismissTimer();
    }

    @Override
    public void onRefresh() { // Refresh only when no ongoing pull to refresh.
        // A pull while one is already in progress is ignored. Without this, a second pull would
        // restart the sync and the dismiss timer.
        if (mPullToRefresh) {
            return;
        }

        mIsSyncing = true;
        mPullToRefresh = true;
        onPullToRefresh();
        startPullToRefreshDismissTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are acted on only while an export is pending. The result always
        // reaches super as well.
        if (mActivity != null && mExportResourcesIntent != null) {
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    EvernoteService.forwardToService(mExportResourcesIntent);
                    break;
                case EXPLAIN:
                    PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    break;
                case DENIED:
                    PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    break;
                default:
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisibleState = STATE_FOREGROUND;
        updateTopBanner();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (this instanceof TutorialHost) {
            TutorialManager.INSTANCE.saveInstanceIfNeeded((TutorialHost)this, outState);
        }
        // A null intent is stored too, which clears any earlier pending export on restore.
        outState.putParcelable(SI_EXPORTED_RESOURCES, mExportResourcesIntent);
        super.onSaveInstanceState(outState);
    }

    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity, SearchActivity.class);
        startActivity(intent);

        return false;
    }

    public void onSkittleReady(@NonNull Skittle skittle) {

    }

    /*
     * @see
     * com.evernote.ui.BetterFragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        mVisibleState = STATE_VISIBLE;
        // A held state bundle is restored once and discarded, so a later onStart without
        // recreation does not replay it.
        if (this instanceof TutorialHost) {
            if (mTempSavedInstanceState != null) {
                TutorialManager.INSTANCE.restoreSavedInstanceIfNeeded(getAccount(), (TutorialHost)this, mTempSavedInstanceState);
                mTempSavedInstanceState = null;
            }

            TutorialManager.INSTANCE.tutorialHandlerStarted((TutorialHost)this);
        } else if (TutorialManager.DEBUG) {
            LOGGER.warn("onStart - EvernoteFragment is not instance of TutorialHandler");
        }

        refreshToolbar();

        // Removed again in onStop, so banner updates come only while the fragment is started.
        StorageMigrationJob.addListener(mMemStatusListener);

        if (shouldListenSharedPreferencesChange() && getAccount().isInvalidated()) {
            getAccount().getAccountInfo().registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }

        refreshInternalToolbar();
    }

    /*
     * @see
     * com.evernote.ui.BetterFragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        mVisibleState = STATE_NOT_VISIBLE;
        if (this instanceof TutorialHost) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((TutorialHost)this);
        }
        // This mirrors the registration in onStart.
        StorageMigrationJob.removeListener(mMemStatusListener);

        if (shouldListenSharedPreferencesChange() && getAccount().isInvalidated()) {
            getAccount().getAccountInfo().unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }
    }

    /**
     * Called when the the manual sync is performed (e.g. "sync now" in the Global Options menu)
     */
    protected void onSyncOptionMenuSelected() {
        mIsSyncing = true;
        // With no pull-to-refresh container, the sync starts directly and no dismiss timer is
        // armed. mIsSyncing then stays set until handlePullToRefreshSyncEvent clears it.
        if (mPullToRefreshContainer == null) {
            onOptionsSync();
        } else {
            if (getPullToRefreshEndPosition() > 0) {
                mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
            }
            mPullToRefresh = true;
            // Posted to the container's queue, so setRefreshing(true), the sync and the dismiss
            // timer all run together on a later UI pass. The custom end target is applied only
            // when a subclass returns a positive value.
            mPullToRefreshContainer.post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshContainer.setRefreshing(true);
                    onOptionsSync();
                    //force the sync spinner to disappear after some time
                    startPullToRefreshDismissTimer();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mbIsExited = false;
    }

    protected void onSSOStateUpdated() {

    }

    /**
     * Override this function if your sync-related fragment is using its own
     * custom intent filters
     *
     * @param intentFilter (new) intent filter to add too
     */
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {

    }

    /**
     * Subclasses may override this to indicate if they should be notified of
     * changes to SharedPreferences. As an optimization, we only register
     * the shared preference listener if this method returns true.
     *
     * @return true if this instance should listen for SharedPreference changes.
     */
    protected boolean shouldListenSharedPreferencesChange() {
        return false;
    }

    /**
     * // Implement this to handle changes to SharedPreferences
     *
     * @param sp  the SharedPreferences whose key value changed.
     * @param key key that changed
     */
    protected void onSharedPreferenceChangedEvent(SharedPreferences sp, String key) {
    }

    /**
     * Subclasses may override this to indicate if they are capable of a third column if running
     * on an extra large view.
     *
     * @return false by default
     */
    public boolean canHaveThirdColumnForTablet() {
        return false;
    }

    /**
     * To implement in subclasses.
     *
     * @return False by default.
     */
    public boolean shouldShowSkittle() {
        return false;
    }

    /**
     * Refreshes the content of the toolbar (if it is set) using
     * the content of the appropriate menu files and sets it up
     * as the support action bar.
     */
    public void refreshInternalToolbar() {
        refreshInternalToolbar(true);
    }

    /**
     * Refreshes the content of the toolbar (if it is set) using
     * the content of the appropriate menu files.
     *
     * @param setThisAsSupportActionBar whether the toolbar is also set up as the support action bar
     */
    public void refreshInternalToolbar(boolean setThisAsSupportActionBar) {
        refreshInternalToolbar(setThisAsSupportActionBar, false);
    }

    /**
     * Refreshes the content of the toolbar (if it is set) using
     * the content of the appropriate menu files.
     */
    public void refreshToolbar() {
        refreshInternalToolbar();
    }

    /**
     * @return the current intent of this fragment.
     * @throws IllegalStateException if there is no current intent.
     */
    public Intent requireIntent() {
        // This is for callers that cannot continue without an intent. It throws instead of
        // returning null.
        Intent intent = getCurrentIntent();
        if (intent == null) {
            throw new IllegalStateException("Intent in " + getClass().getSimpleName() + " is NULL");
        }
        return intent;
    }

    /**
     * Function to do the actual work of setting up an activity's
     * support toolbar. This also sets the appropriate display switches
     * to make this action looks appropriate for the context.
     *
     * @param toolbar (new) toolbar
     * @param isRoot  this toolbar represents a root action. As such, the
     *                only back up for_close semantic is acceptable.
     */
    public void setAsSupportToolbarRoutine(@NonNull Toolbar toolbar, boolean isRoot) {
        LOGGER.debug("%%%%%%%% setAsSupportToolbarRoutine():" + this.getClass().getSimpleName() + " " + isRoot);
        mActivity.setSupportActionBar(toolbar);
        ActionBar actionbar = mActivity.getSupportActionBar();
        /* need to set home enabled first */
        actionbar.setDisplayShowHomeEnabled(isRoot);
        actionbar.setDisplayHomeAsUpEnabled(!isRoot);
        actionbar.setDisplayHomeAsUpEnabled(isRoot);
    }

    /**
     * Sets a callback to be used before finishActivity() is called
     *
     * @param l new listener
     */
    public void setHomeIconClickedListener(HomeIconInterceptor l) {
        mHomeIconClickedListener = l;
    }

    /**
     * Formerly setIntentFilter().
     */
    public void setSyncIntentFilter(IntentFilter intentFilter) {
        if (isAttachedToActivity()) {
            mActivity.setSyncIntentFilter(intentFilter);
        }
    }

    /**
     * Enables the SmoothProgressBar action bar style on evernote fragment container.
     */
    public void setProgressBarVisibility(boolean visible) {
        // Without window focus the request is stored as false, whatever was asked.
        mProgressActive = mActivity.hasWindowFocus() ? visible : false;
        updateProgressBarVisibility();
    }

    /**
     * Called when pressing searching icon
     *
     * @param searchContext specific context for searching
     * @param query         default query for searching
     */
    protected void handleSearchClick(final int searchContext, final String query, final boolean isStack) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity, SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", searchContext);
        intent.putExtra("SEARCH_CONTEXT_QUERY", query);
        startActivity(intent);
    }

    /**
     * hides the smooth progress bar
     */
    protected void hideProgressBarVisibility() {
        mActivity.setSmoothProgressBarVisibility(false);
    }

    /**
     * hide top banner (small line available to put text/notification like
     * "Re-sync 5 lines" for which there is matching hide/show interface
     * (as opposed to the transient dialog-like top banners that get
     * displayed and then mostly go away on their own or with explicit action
     * from user when they click on X
     */
    protected void hideTopBanner() {
        // Passing false means hiding never inflates the stub just to hide a banner that was never
        // shown.
        TopStaticBannerView s = getTopBanner(false);
        if (s != null) {
            s.setHidden(true);
        }
    }

    protected void initPullToRefresh(SwipeRefreshLayout pullToRefreshContainer, SwipeRefreshLayout.OnRefreshListener l) {
        mPullToRefreshContainer = pullToRefreshContainer;
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setOnRefreshListener(l);
            mPullToRefreshContainer.setColorSchemeResources(R.color.theme_accent);
        }
    }

    public boolean isActionModeStarted() {
        boolean res = false;
        if (mActivity != null) {
            res = mActivity.isActionModeStarted();
        }
        return res;
    }

    /**
     * Because && binds tighter than ||, SYNC_DONE always matches. SYNC_ERROR matches only when its
     * "source" extra is "SRC_HANDLE_SYNC_ERROR". A null intent never matches.
     */
    protected boolean isPullToRefreshSyncEvent(Intent intent) {
        // Handles the pull to refresh sync done and error intent.
        return (intent != null && "com.obnevio.scannable.action.SYNC_DONE".equals(intent.getAction())
                || intent != null && "com.obnevio.scannable.action.SYNC_ERROR".equals(intent.getAction())
                && "SRC_HANDLE_SYNC_ERROR".equals(intent.getStringExtra("source")));
    }

    /**
     * The toast shows only while a pull to refresh is active and the message is non-empty. The
     * syncing flag is cleared and the progress bar re-evaluated in every case.
     */
    protected void handlePullToRefreshSyncEvent(String errorMsg) {
        // If necessary dismiss the pull to refresh progress icon
        if (mPullToRefresh) {
            dismissPullToRefreshSpinner();
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showText(errorMsg, Toast.LENGTH_SHORT);
            }
        }
        mIsSyncing = false;
        updateProgressBarVisibility();
    }

    /**
     * Called when pressing searching icon
     */
    protected void handleSearchClick() {
        // This uses search context -1 and no query.
        handleSearchClick(-1, null, false);
    }

    /**
     * Sets the result of this fragment (result code and {@link
     * #mFragmentData fragment's data}).
     *
     * @param resultCode Indicates if the operation was successful.
     * @param data       Data result.
     */
    protected void setResult(int resultCode, Intent data) {
        mFragmentResultCode = resultCode;
        mFragmentData = data;
    }

    /**
     * Sets the title for this fragment. This will be used for the toolbar.
     *
     * @param title title for this fragment
     */
    protected void setScreenTitle(@NonNull String title) {
        mScreenTitle = title;
    }

    /**
     * Subclasses may override this to return a custom view used as the toolbar title.
     *
     * @see #refreshInternalToolbar()
     */
    @Deprecated
    public View getTitleCustomView() {
        return null;
    }

    /**
     * Subclasses may override this to return a custom view used in place of the toolbar home button.
     *
     * @see #refreshInternalToolbar()
     */
    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    /**
     * Set up the toolbar that has already been reference in the layout.
     * This keeps a reference to the toolbar and configures its title,
     * overflow and navigation icons.
     *
     * @param toolbar toolbar to setup
     */
    protected void setToolbar(@NonNull Toolbar toolbar) {
        mToolbar = toolbar;
        LOGGER.debug("%%%%%%% setToolbar(): Toolbar initialized");
        mToolbar.setTitleTextColor(Color.parseColor("#333333"));
        mToolbar.setTitle(getTitleText());

        boolean isDarkTheme = true;
        // A toolbar tag containing "color-black" keeps the default overflow icon. All other
        // toolbars get the green one.
        if (mToolbar.getTag() != null && mToolbar.getTag().toString().contains("color-black")) {
            isDarkTheme = false;
        }
        if (isDarkTheme) {
            mToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_green, null));
        }

        mToolbar.setNavigationIcon(R.drawable.ic_up_button);
    }

    /**
     * should give priority to subclass override to show / hide. Default
     * is false/hidden.
     *
     * @return false if this banner should not show
     */
    protected boolean shouldShowTopBanner() {
        return false;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * @return True if this fragment is the focused fragment of its activity.
     */
    public boolean shouldShowOptionsMenu() {
        return mActivity.getFocusedEvernoteFragment() == this;
    }

    /**
     * shows the option dialog used to select sort order.
     */
    public void showSortOptionsDialog(@NonNull NoteListCursor.SortOrder currentSortOrder, boolean isLinked,
                                      boolean isFilterByNotebook) {
        Intent intent = new Intent(mActivity, SortOptionSelectActivity.class);
        // The sort orders map to dialog indices as follows: updated 0, created 1, title 2,
        // notebook 3, size 4. Both directions of created and of updated share one index, and any
        // other order falls back to 0. The result returns under request code 9.
        int sort = 0;

        if (currentSortOrder == NoteListCursor.SortOrder.BY_TITLE_AZ) {
            sort = 2;
        } else if (currentSortOrder == NoteListCursor.SortOrder.BY_DATE_CREATED_19
                || currentSortOrder == NoteListCursor.SortOrder.BY_DATE_CREATED_91) {
            sort = 1;
        } else if (currentSortOrder == NoteListCursor.SortOrder.BY_DATE_UPDATED_19
                || currentSortOrder == NoteListCursor.SortOrder.BY_DATE_UPDATED_91) {
            sort = 0;
        } else if (currentSortOrder == NoteListCursor.SortOrder.BY_NOTEBOOK_AZ) {
            sort = 3;
        } else if (currentSortOrder == NoteListCursor.SortOrder.BY_NOTE_SIZE) {
            sort = 4;
        }

        intent.putExtra("SELECT_INDEX_EXTRA", sort);
        intent.putExtra("SELECT_IS_LINKED", isLinked);
        intent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", isFilterByNotebook);

        startActivityForResult(intent, 9);
    }

    /**
     * Started when a sync has been initiated using the pull to refresh mechanism. Given that we don't have any means
     * to get notification when a sync is complete (from the FragmentActivity or worker) we assume that the sync
     * operation will finish some short time later. In which case we can simulate the end of a sync. There are quite
     * a few scenarios where this can occur which is why the input argument is necessary. Of course, it should only
     * be invoked when pull to refresh is enable.
     */
    protected void startPullToRefreshDismissTimer() {
        // This caps how long the spinner can stay up: the dismiss runnable fires 5000 ms after the
        // latest start. Any pending copy is removed first, so only one is ever queued, and calling
        // this again restarts the 5 second window.
        mPullToRefreshStartTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mPullToRefreshRunnable);
        mHandler.postDelayed(mPullToRefreshRunnable, 5000);
    }

    protected void updateProgressBarVisibility() {
        // The bar shows while setProgressBarVisibility(true) is in effect, or during a sync when
        // ScreenUtil.isTablet2() is false.
        mActivity.setSmoothProgressBarVisibility(mProgressActive || (mIsSyncing && !ScreenUtil.isTablet2()));
    }

    /**
     * Sets the given text as the title for this fragment which is shown in the toolbar.
     *
     * @param title Screen title text (not html or any other encoded string)
     */
    public void updateScreenTitle(@NonNull String title) {
        setScreenTitle(title);
        mActivity.refreshToolbar();
    }

    // If we have a Memory Migration occur Notify the user
    protected boolean updateTopBannerWithMigrationStatus() {

        // Returning false on a null status, a missing banner or an unhandled status lets
        // updateTopBanner fall through to the account-status banner.
        MigrationStatus status = StorageMigrationJob.getMigrationStatus();
        if (status == null) {
            LOGGER.error("MigrationStatus is null!");
            return false;
        }

        // Passing true inflates the ViewStub on first use. Every later call here shows or updates
        // the banner.
        TopStaticBannerView s = getTopBanner(true);
        if (s == null) {
            return false;
        }

        // The account used by the Try again buttons is the default account, captured when the
        // banner is built. It is not this fragment's getAccount().
        final Account2 account = ServiceLocator.defaultAccount();
        switch (status) {
            case MIGRATION_STATUS_REJECTED: {
                s.reset();
                s.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_alarm_bg));
                s.setMessage(R.string.memory_rejected_message);
                s.setNegativeButton(R.string.help, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createPlainIntent(mActivity, StorageMigrationJob.getHelpUri()));
                    }
                });
                s.setPositiveButton(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StorageMigrationJob.recheckRequiredMemory(account, true);
                    }
                });

                StorageMigrationJob.reportGAEvent("banner_rejected");
                break;
            }
            case MIGRATION_STATUS_MANUAL_SUCCESS: {
                s.reset();
                s.setMessage(R.string.memory_successfully_upgraded);
                s.setLargeButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button passes the status shown when the banner was built,
                        // captured in the enclosing method, as the first argument.
                        StorageMigrationJob.compareAndSetMigrationStatus(status, MigrationStatus.MIGRATION_STATUS_DONE);
                        s.setHidden(true);
                    }
                });
                StorageMigrationJob.reportGAEvent("banner_success");
                break;
            }
            case MIGRATION_STATUS_RESYNC_IN_PROGRESS: {
                s.reset();
                s.setMessage(R.string.memory_upgrading_account);
                // This starts a sync every time the banner is rebuilt in this status, for example
                // on each onResume or migration status change.
                StorageMigrationJob.startSyncAsync();
                StorageMigrationJob.reportGAEvent("banner_resyncing");
                break;
            }
            case MIGRATION_STATUS_REJECTED_RECHECKING: {
                s.reset();
                s.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_alarm_bg));
                s.setMessage(R.string.memory_rechecking_message);
                s.showRightSide();
                StorageMigrationJob.reportGAEvent("banner_calculating");
                break;
            }
            case MIGRATION_STATUS_REJECTED_DIRTY: {
                s.reset();
                s.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_alarm_bg));
                s.setMessage(R.string.update_account_notification);
                s.setNegativeButton(R.string.help, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createPlainIntent(mActivity, StorageMigrationJob.getHelpUri()));
                    }
                });
                s.setPositiveButton(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StorageMigrationJob.recheckRequiredMemory(account, true);
                    }
                });

                StorageMigrationJob.reportGAEvent("banner_dirty");
                break;
            }
            // The notify states hide the banner but still return true. This keeps updateTopBanner
            // from showing the account-status banner instead.
            case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
            case MIGRATION_STATUS_REJECTED_NOTIFY:
            case MIGRATION_STATUS_UNREJECTED_NOTIFY: {
                hideTopBanner();
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    // hide/show resynch/relink banners
    protected boolean updateTopBannerWithSyncStatus() {
        TopStaticBannerView s = getTopBanner(true);
        // The banner shows only when the account status is set and its value is exactly 1.
        if ((s != null)
                && getAccount().getAccountInfo().getLastAccountState() == 1) {
            s.reset();
            s.setBackgroundColor(mActivity.getResources().getColor(R.color.re_link_banner_bg));
            s.setMessage(R.string.banner_update_account);
            s.setTextColor(mActivity.getResources().getColor(R.color.re_link_banner_text));
            s.setIconVisible(true);
            s.setNormalButton(R.string.help, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WebActivity.createPlainIntent(mActivity, Uri.parse(SyncService.getSyncHelpUri())));
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Called to allow for display of local notifications in cases
     * where storage migration status or sync (re-link/re-sync) status
     * changes.
     */
    protected void updateTopBanner() {
        // The migration banner has priority over the account-status banner. Each helper returns
        // false when it has nothing to show, which lets the next one try. The banner is hidden
        // when neither applies.
        if (!shouldShowTopBanner()) {
            hideTopBanner();
            return;
        }
        if (updateTopBannerWithMigrationStatus()) {
            return;
        }
        if (updateTopBannerWithSyncStatus()) {
            return;
        }
        hideTopBanner();
    }

    /**
     * Automatically opens the skittle obtained from the skittle
     * provider, retrying once after a delay if requested.
     */
    protected void autoOpenSkittle(final boolean autoretry, @NonNull final EvernoteFragment.SkittleProvider provider) {
        // mbIsExited is set in onDestroy and cleared when a view is created. Delayed attempts that
        // fire after destruction therefore stop here.
        if (mbIsExited) {
            LOGGER.warn("autoOpenSkittle - mbIsExited is true; aborting");
            return;
        }

        // There are at most two attempts: the first 200 ms after autoOpenSkittle(provider), and a
        // retry 500 ms later, at about 700 ms. A null skittle or an exception from open() both
        // count as failure.
        boolean success = false;
        Skittle skittle = provider.getSkittle();

        if (skittle != null) {
            try {
                LOGGER.debug("autoOpenSkittle - auto-opening skittle");
                skittle.open(true);
                success = true;
            } catch (final Exception exception) {
                LOGGER.error("autoOpenSkittle - exception thrown: ", exception);
            }
        }

        if (!success) {
            if (autoretry) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoOpenSkittle(false, provider);
                    }
                }, 500L);
            } else {
                LOGGER.warn("autoOpenSkittle - unable to open skittle even after retrying");
            }
        }
    }

    /**
     * Transmits an action to the containing fragment activity.
     *
     * @param requestCode Third argument passed to {@link #handleFragmentAction(Fragment, Intent, int)}.
     */
    public void handleFragmentAction(Intent intent, int requestCode) {
        handleFragmentAction(this, intent, requestCode);
    }

    @SuppressLint("RtlHardcoded")
    protected void refreshInternalToolbar(boolean setThisAsSupportActionBar, boolean preserveClickListener) {

        final Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        final int newMenuResId = getOptionMenuResId();

        // remove menu if changed and re-inflate new menu
        final int oldMenuResId = (Integer) (toolbar.getTag(TAG_OPTIONS_MENU) == null ? 0 : toolbar.getTag(TAG_OPTIONS_MENU));
        // The tag is updated after inflation, so a failed inflate leaves the old id recorded.
        if (newMenuResId != oldMenuResId) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }

            if (newMenuResId > 0) {
                toolbar.inflateMenu(newMenuResId);
            }

            // save new menu id
            toolbar.setTag(TAG_OPTIONS_MENU, newMenuResId);
        }

        if (newMenuResId > 0) {
            // The menu passed is the toolbar's own, so isOwnToolbarMenu holds and
            // onPrepareOptionsMenuInternal runs on every refresh, not just when the menu is
            // re-inflated.
            onPrepareOptionsMenu(toolbar.getMenu());
            //Click listener can be preserved when refreshing toolbar menu for optimization
            if (!preserveClickListener) {
                toolbar.setOnMenuItemClickListener(this);
            }
        }

        // remove title and re-add custom title view or new title
        View customTitleView = getTitleCustomView();
        if (customTitleView != null) {
            ViewUtils.addViewIfNotAttached(toolbar, customTitleView);
            toolbar.setTitle("");
        } else {
            CharSequence newTitle = getTitleText();
            if (!TextUtils.equals(toolbar.getTitle(), newTitle)) {
                toolbar.setTitle(newTitle);
            }
        }

        final ActionBar actionBar = mActivity.getSupportActionBar();
        // The up arrow is off inside NotebookActivity. In a SearchActivity opened from the main
        // screen, it shows only when the main fragment is a RefineSearchFragment. A custom home
        // view turns it off in every case.
        boolean goToParentDefault = !(mActivity instanceof NotebookActivity);

        if (mActivity instanceof SearchActivity
                && ((SearchActivity) mActivity).fromMainActivity) {
            goToParentDefault = ((SearchActivity) mActivity).mainFragment instanceof RefineSearchFragment;
        }
        if (actionBar != null) {

            // remove custom home view and re-add custom home view or set it to go-to parent only
            View customHomeView = this.getHomeCustomView();
            if (customHomeView != null) {
                ViewUtils.addViewIfNotAttached(toolbar, customHomeView);
                goToParentDefault = false;
            }

            // remove old custom view and re-add new if exists
            View customView = this.getCustomView();
            // The custom view is detached from any previous parent before it is added. A view can
            // have only one parent, so adding it while it is still attached elsewhere would throw.
            if (customView != null
                    && customView.getParent() != toolbar) {
                ViewUtils.detachFromParent(customView);
                toolbar.addView(customView, getCustomViewLayoutParams());
            }
        }

        // ok let's show/hide go-to parent
        if (setThisAsSupportActionBar) {
            // The up flag worked out above reaches the action bar only when this fragment is
            // installed as the support action bar.
            setAsSupportToolbarRoutine(toolbar, goToParentDefault);
        }
    }

    /**
     * Refreshes the content of the toolbar (if it is set) using
     * the content of the appropriate menu files.
     *
     * @param preserveClickListener notify if should recreate ClickListener of toolbar menu
     */
    public void refreshToolbar(boolean preserveClickListener) {
        mActivity.refreshToolbar(preserveClickListener);
    }

    /**
     * Transmits an action to the containing fragment activity.
     *
     * @param newFrag         The calling fragment.
     * @param currentFragment The intent describing the action.
     * @param requestCode     If >= 0, this code will be returned in
     *                        onActivityResult() when the fragment exits.
     */
    public void handleFragmentAction(Fragment newFrag, Intent currentFragment, int requestCode) {
        handleFragmentAction(newFrag, currentFragment, requestCode, null);
    }

    /**
     * Transmits an action to the containing fragment activity.
     *
     * @param newFrag         The calling fragment.
     * @param currentFragment The intent describing the action.
     * @param requestCode     If >= 0, this code will be returned in
     *                        onActivityResult() when the fragment exits.
     * @param data            This data will be passed into the dispatched fragment.
     */
    public void handleFragmentAction(Fragment newFrag, Intent currentFragment, int requestCode, Bundle data) {
        mActivity.handleFragmentAction(newFrag, currentFragment, requestCode, data);
    }

    /**
     * Returns the resource Id for the options menu to load if this fragment is active.
     * Default is 0 (no menu).
     */
    @MenuRes
    public int getOptionMenuResId() {
        return 0;
    }

    /**
     * Called when the pull to refresh spinner is dismissed.
     */
    public void resetPullToRefreshEndPosition() {
        //Any subclass which need to call progressViewEndTarget to make it non default value,
        //should override this method to resume the origin position
    }

    public int getPullToRefreshEndPosition() {
        //Any subclass which need to call progressViewEndTarget with specified value,
        //should override this method to return the end target value
        return 0;
    }

    /**
     * Refreshes the content. With showProgress the pull-to-refresh spinner shows until the usual
     * dismiss timer or sync event hides it. Subclasses may add their own refresh.
     */
    public void refreshWithProgress(boolean userInitiated, boolean showProgress) {
        if (showProgress && mPullToRefreshContainer != null) {
            mPullToRefresh = true;
            mPullToRefreshContainer.setRefreshing(true);
            startPullToRefreshDismissTimer();
        }
        refresh();
    }

    /**
     * Whether this fragment takes the sync broadcasts it adds in addSyncIntentFilter; every
     * fragment does unless it says otherwise.
     */
    protected boolean shouldRegisterSyncReceiver() {
        return true;
    }

    public void setSelectedStateEnabled(boolean enable) {

    }

    protected void onPrepareOptionsMenuInternal(Menu menu) {

    }
}
