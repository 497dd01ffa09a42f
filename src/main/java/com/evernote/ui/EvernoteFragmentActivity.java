/*
 * Hosts a single main EvernoteFragment in a fragment container and passes activity-level events to
 * it: keys, touches, search, home-icon clicks, dialog requests and sync broadcasts. A new activity
 * builds the fragment through the overridable createFragment and adds it under a fixed tag; a
 * recreated one finds it again by that tag. Subclasses supply the fragment, the layout, extra
 * fragment arguments and extra sync actions. The lifecycle callbacks keep mVisibleState and
 * mPaused up to date, and the SD-card receiver reads them to choose between showing dialogs now
 * and marking the activity for a refresh at the next resume. onResume also checks login, and it
 * may switch accounts or finish the activity.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.engine.comm.CommEngineMessageActivity;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesProvider;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;
import app.analytics.Placement;
import app.analytics.SyncTiming;
import app.comm.PlacementHandler;
import app.db.SdCardManager;
import logging2.TagLogger;

import java.util.Arrays;
import java.util.List;

/**
 * An Activity that supports a main Fragment for its contents.
 */
public abstract class EvernoteFragmentActivity extends BetterFragmentActivity implements PlacementHandler, ActivityHost {

    /**
     * Tag under which onCreate adds the main fragment and under which it looks the fragment up
     * again after recreation, so both paths must use this same value.
     */
    public static final String EVERNOTE_MAIN_FRAGMENT = "EVERNOTE_MAIN_FRAGMENT";
    /**
     * handleFragmentAction treats this action as a request to copy the main fragment's result onto
     * the activity and finish, instead of starting another activity.
     */
    public static final String ACTION_FRAGMENT_FINISHED = "ACTION_FRAGMENT_FINISHED";
    protected static final TagLogger LOGGER = TagLogger.forClass(EvernoteFragmentActivity.class);

    private static final boolean DEBUG = false;
    /**
     * Forwards view creation to the onFragmentViewCreated hook for EvernoteFragment instances
     * only. It is registered in onCreate without recursion, so fragments nested inside other
     * fragments are not reported, and it is unregistered in onDestroy.
     */
    private FragmentManager.FragmentLifecycleCallbacks mFragmentCallbackListener
            = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            if (f instanceof EvernoteFragment) {
                EvernoteFragmentActivity.this.onFragmentViewCreated(fm, (EvernoteFragment) f, v, savedInstanceState);
            }
        }
    };

    /**
     * Passed to the message manager in onResume as the origin of the dialog request; subclasses
     * may assign another trigger before resuming.
     */
    protected CardTriggerHandler.Trigger mShowDialogCallOrigin = CardTriggerHandler.Trigger.OTHER;

    /**
     * Stays null when createFragment returns null or when no tagged fragment exists after
     * recreation, so the methods here check for null before using it.
     */
    protected EvernoteFragment mMainFragment = null;

    public static final int STATE_NOT_VISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_FOREGROUND = 2;
    /**
     * onStart and onPause set VISIBLE, onResume sets FOREGROUND and onStop sets NOT_VISIBLE;
     * handleSDCardEvent acts only while this is FOREGROUND.
     */
    public int mVisibleState = STATE_NOT_VISIBLE;

    /**
     * Set when an SD-card event arrives outside the foreground. The next onResume that gets past
     * the SD-card status check calls refreshActivity and clears it.
     */
    protected boolean mNeedsRefresh = false;
    /**
     * Set through showingContextMenu; onCreateDialog falls back to this fragment for dialog ids
     * the focused fragment does not own.
     */
    protected EvernoteFragment mContextMenuFragment = null;
    protected boolean mPaused = false;
    protected Handler mHandler = new Handler();
    /**
     * Bound to the background looper, so the delayed launch sync posted in onCreate runs off the
     * main thread.
     */
    protected Handler mWorkerHandler = new Handler(BackgroundLooper.getLooper());
    protected boolean mTrackStartPageView = true;
    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Receives the actions collected in mSyncIntent; it is registered through setSyncIntentFilter
     * and unregistered in onDestroy.
     */
    protected BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);

            // reject by login state (no account is left once the last one signs out)
            if (isFinishing() || account == null || !account.isSyncReady()) {
                LOGGER.error("mSyncBroadcastReceiver()::finishing or not logged in");
                return;
            }

            // A save-done broadcast with the matching note type is let through even when it
            // belongs to another account; every other broadcast must carry this activity's account
            // id.
            final boolean isSavingNoteAfterMove = isSavingNoteAfterMove(intent);
            if (!isSavingNoteAfterMove && account.getId() != getAccount().getId()) {
                LOGGER.debug("mSyncBroadcastReceiver()::intent user="
                        + account + "::" + "getAccount() ="
                        + getAccount());
                return;
            }

            intent.getAction();
            // The boolean result is not used here; the default implementation simply asks the main
            // fragment.
            handleSyncEvent(context, intent);
        }
    };
    /**
     * Starts empty in onCreate and receives the base actions and then any subclass actions;
     * callers that add actions later must call setSyncIntentFilter again for them to take effect.
     */
    public IntentFilter mSyncIntent;

    /**
     * True only for the save-done action with a note_type extra of 4; a missing extra reads as 0,
     * so such an intent is not treated as a move.
     */
    private boolean isSavingNoteAfterMove(@NonNull Intent intent) {
        return "com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(intent.getAction()) &&
            intent.getIntExtra("note_type", 0) == 4;
    }

    /**
     * Request code for the login launch in checkIfLoginNeeded, recognised again in
     * onActivityResult.
     */
    protected final static int REQUEST_CODE_LOGIN = 0;

    /**
     * Registered with the SD-card manager in onCreate and unregistered in onDestroy; it simply
     * delegates to the overridable handleSDCardEvent.
     */
    private final BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSDCardEvent(intent);
        }
    };

    /**
     * Reports the inherited third-party flag, which is also passed to the login launcher.
     */
    public boolean isInvokefromThirdParty() {
        return mInvokedFromThirdParty;
    }

    /**
     * @return true if it is necessary to start login activity
     */
    public final boolean checkIfLoginNeeded() {
        // Subclasses that return false from isNeedCheckLogin skip the check entirely. Otherwise
        // the helper's result is negated, so a false from the helper means login is needed.
        if (isNeedCheckLogin()) {
            return !AppHelper.isLoggedInOrLaunchLogin(this,
                    REQUEST_CODE_LOGIN, mInvokedFromThirdParty);
        }
        return false;
    }

    /**
     * The default supplies no fragment, which leaves the container empty and mMainFragment null;
     * subclasses override this to provide their content.
     */
    public EvernoteFragment createFragment() {
        return null;
    }

    /**
     * Merged over a copy of the intent extras when a new main fragment gets its arguments; null
     * means only the extras are used.
     */
    protected Bundle provideExtraFragmentArgs() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read here and used only when the main fragment's arguments are filled
        // below.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Requests a 32-bit RGBA surface format for the window when there is one.
            window.setFormat(PixelFormat.RGBA_8888);
        }

        // Must come before the fragment transaction, because the layout has to contain
        // R.id.fragment_container; subclass layouts from getLayoutId need that container as well.
        setContentView(getLayoutId());

        // Registered before the main fragment is added, so the creation of that fragment's view is
        // also reported.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentCallbackListener, false);

        // Only while the process is not yet marked as launched, and only for an account ready to
        // sync, a sync request is posted to the worker handler to run 3000 ms later.
        if (!Evernote.isLaunched()) {
            if (getAccount().isSyncReady()) {
                LOGGER.debug("Starting process launch sync operation");
                mWorkerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SyncService.requestSync(getApplicationContext(), null,
                                "Process start sync" + getClass().getName());
                    }
                }, 3000);
            }
        }

        mSyncIntent = new IntentFilter();
        if (savedInstanceState == null) {
            mMainFragment = createFragment();
            // A fragment that already has arguments keeps them. Extra arguments are applied only
            // when the intent has extras: with extras null and extraArgs set, setArguments
            // receives null.
            if (mMainFragment != null && mMainFragment.getArguments() == null && intent != null) {
                Bundle args = intent.getExtras();
                Bundle extraArgs = provideExtraFragmentArgs();
                if (args != null && extraArgs != null) {
                    // Start with a copy of the intent's bundle because it may be used elsewhere
                    args = (Bundle) args.clone();
                    args.putAll(extraArgs);
                }
                mMainFragment.setArguments(args);
            }

            if (mMainFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, mMainFragment, EVERNOTE_MAIN_FRAGMENT);
                // The add runs asynchronously, so the fragment is not yet attached when onCreate
                // returns; allowing state loss keeps the commit from throwing if state was already
                // saved.
                transaction.commitAllowingStateLoss();
            }
        } else {
            //we only have 1 type of fragment so far
            FragmentManager fragmentManager = getSupportFragmentManager();
            // On recreation the fragment manager restores the fragment itself. The lookup gives
            // null when no main fragment was ever added, and the cast assumes the tagged fragment
            // is an EvernoteFragment.
            mMainFragment = (EvernoteFragment) fragmentManager.findFragmentByTag(EVERNOTE_MAIN_FRAGMENT);
        }

        // The base actions are added first, then the overridable hook runs; in the base
        // implementation the filter then holds two actions, so the receiver is registered here.
        setSyncIntentFilterInternal(mSyncIntent);
        setSyncIntentFilter(mSyncIntent);

        SdCardManager.registerMountReceiver(this,
                mSDCardBroadcastReceiver);

        final IntentFilter intent3 = new IntentFilter("com.obnevio.scannable.action.ACTION_PROMO_ENABLED");
        intent3.addAction("com.obnevio.scannable.action.ACTION_PROMO_DISABLED");

        // Cached here so that later calls to getLocalBroadcastManager reuse the same instance.
        mLocalBroadcastManager = getLocalBroadcastManager();

        Evernote.resetSyncAlarm(this);
    }

    /**
     * Implementing classes should override this to return the layout id that should be used.
     *
     * @return The layout ID that should be used as the content view.
     */
    protected int getLayoutId() {
        return R.layout.fragment_shell;
    }

    /**
     * Created lazily from the application context, so calling this before onCreate caches it also
     * works.
     */
    protected LocalBroadcastManager getLocalBroadcastManager() {
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
        return mLocalBroadcastManager;
    }

    private void setSyncIntentFilterInternal(final IntentFilter filter) {
        filter.addAction("com.obnevio.scannable.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
    }

    @SuppressLint("RtlHardcoded")
    protected void addCustomView(Toolbar toolbar, View view) {
        // RIGHT rather than END keeps the view at the physical right edge in right-to-left layouts
        // too, which is why the lint warning is suppressed.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Gravity.RIGHT);
        toolbar.addView(view, lp);
    }

    public EvernoteFragment getMainFragment() {
        return mMainFragment;
    }

    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        return getMainFragment();
    }

    /**
     * Always returns a fixed-size list with exactly one element, which is null when there is no
     * main fragment; callers skip null entries.
     */
    public List<EvernoteFragment> getVisibleFragments() {
        EvernoteFragment mainFragment = mMainFragment;
        return Arrays.asList(mainFragment);
    }

    /**
     * Passes the soft keyboard state on to the visible fragments that asked for it.
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        for (EvernoteFragment fragment : getVisibleFragments()) {
            // Only fragments that set mInterestedInKeyboardEvents are told; a null entry from
            // getVisibleFragments is skipped.
            if (fragment != null && fragment.mInterestedInKeyboardEvents) {
                fragment.onSoftKeyboardStateChanged(visible);
            }
        }
    }

    public void setSyncIntentFilter(final IntentFilter filter) {
        // Registering with an empty filter would be pointless. When nothing is registered, the
        // unregister in onDestroy throws, which the try there absorbs. The activity and each of its
        // fragments set the shared filter in turn: the receiver is registered once, with the latest.
        if (filter.countActions() > 0) {
            try {
                // Removing the earlier registration first keeps the receiver from being registered
                // twice; the exception raised on the first call, when nothing is registered yet,
                // is ignored.
                unregisterReceiver(mSyncBroadcastReceiver);
            } catch (IllegalArgumentException notYetRegistered) {
            }
            registerReceiver(mSyncBroadcastReceiver, filter);
        }
    }

    @Override
    public boolean isExited() {
        // Reports the inherited flag that onDestroy sets to true before it tears anything down.
        return mbIsExited;
    }


    /**
     * Empty hook, called for each EvernoteFragment whose view is created; subclasses override it
     * to configure that view.
     */
    protected void onFragmentViewCreated(final FragmentManager fragmentManager, final EvernoteFragment evernoteFragment,
                                         final View v, final Bundle savedInstanceState) {
    }

    @Override
    protected void refreshActionBarInternal(boolean clean) {
        final EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment == null) {
            return;
        }

        final Toolbar toolbar = mainFragment.getToolbar();
        if (toolbar == null) {
            return;
        }

        // The custom view is moved into the main fragment's toolbar only when it is not already a
        // child there. It is first detached from its old parent, because Android refuses to add a
        // view that still has a parent.
        final View view = getCustomView();
        if (view != null && toolbar.indexOfChild(view) == -1) {
            ViewUtils.removeFromParent(view);
            addCustomView(toolbar, view);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids owned by the focused (main) fragment go to it, and otherwise to the fragment that last
        // showed a context menu. If that fragment returns null, the activity's own ids below are
        // tried next.
        if (getFocusedEvernoteFragment() != null && DialogIdHelper.isSameDialog(id, getFocusedEvernoteFragment())) {
            Dialog dialog = getFocusedEvernoteFragment().onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else if (mContextMenuFragment != null && DialogIdHelper.isSameDialog(id, mContextMenuFragment)) {
            Dialog dialog = mContextMenuFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }

        // Of the activity's own ids this method builds only 828, a cancelable indeterminate
        // progress dialog; any other id goes to the superclass.
        switch (id) {
            case 828: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.generic_progress_please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public Dialog buildDialog(int id, int arg) {
        // This two-argument form offers the id only to the focused fragment and falls back to the
        // superclass when that fragment returns null.
        if (getFocusedEvernoteFragment() != null && DialogIdHelper.isSameDialog(id, getFocusedEvernoteFragment())) {
            Dialog dialog = getFocusedEvernoteFragment().buildDialog(id, arg);
            if (dialog != null) {
                return dialog;
            }
        }
        return super.buildDialog(id, arg);
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog = null;

        // The logs name the ids: 828 is the generic progress dialog, 829 checks the SD card and
        // 826 reports an SD error. 6827 is a progress dialog that is not dismissed by a touch
        // outside it.
        switch (id) {
            case 828:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_PROGRESS dialog");
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.generic_progress_please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                break;
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                dialog = SdCardManager.createProgressDialog(this);
                break;
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                dialog = SdCardManager.createUnmountDialog(this);
                break;
            case 6827:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.fragment_activity_progress_please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                break;
            default:
                // Other ids are offered only to the focused (main) fragment. If it declines, null is
                // returned.
                if (getFocusedEvernoteFragment() != null && DialogIdHelper.isSameDialog(id, getFocusedEvernoteFragment())) {
                    Dialog dialog2 = getFocusedEvernoteFragment().buildDialog(id);
                    if (dialog2 != null) {
                        return dialog2;
                    }
                }
        }
        // Null for an unknown id that the focused fragment does not own or declines to build.
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // The owning fragment prepares the dialog first, and the superclass preparation still runs
        // for every id.
        if (getFocusedEvernoteFragment() != null && DialogIdHelper.isSameDialog(id, getFocusedEvernoteFragment())) {
            getFocusedEvernoteFragment().onPrepareDialog(id, dialog);
        }

        super.onPrepareDialog(id, dialog);
    }

    /**
     * @return always false
     */
    @Override
    public boolean onSearchRequested() {
        // Either the attached main fragment handles search or SearchActivity is started; false
        // reports that the system search UI was not launched.
        handleSearchClick();
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences sPrefs = PreferenceStore.getPreferences(this);
        // When this preference is set, the superclass preparation is skipped and true keeps the
        // menu shown as it is.
        if (sPrefs.getBoolean("OPTION_MENU_CONTROL_ACTION_BAR",
                false)) {
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Set first, so that isExited already reports true while the rest of the teardown runs.
        mbIsExited = true;
        try {
            // The catch absorbs the exception thrown when the receiver is no longer registered.
            unregisterReceiver(mSDCardBroadcastReceiver);
        } catch (Exception ex) {
        }

        // Clean up dialogs
        betterRemoveAllDialogs();
        try {
            if (mSyncBroadcastReceiver != null) {
                unregisterReceiver(mSyncBroadcastReceiver);
            }
        } catch (Exception ex) {
        }

        // Matches the registration in onCreate, so the callback no longer refers to this activity
        // after it is destroyed.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentCallbackListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When login is needed, the activity finishes so that the login flow replaces it, and
        // nothing below runs.
        if (checkIfLoginNeeded()) {
            LOGGER.debug("finishing activity to start landing activity");
            finish();
            return;
        }

        LOGGER.info("Checking SDcard");
        // Check if the mounting state has changed.
        String currentMountStatus = SdCardManager.getStatusText(getApplicationContext());
        // A non-null status means the card is not usable. The checking text shows dialog 829, and
        // any other text swaps it for error dialog 826. This branch keeps mNeedsRefresh and skips
        // the login and message checks below.
        if (currentMountStatus != null) {
            if (currentMountStatus.equals(getString(R.string.sdcard_status_checking_text))) {
                LOGGER.debug("showing Dialog=829");
                betterShowDialog(829);
            } else {
                LOGGER.debug("showing Dialog=826");
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
            mVisibleState = STATE_FOREGROUND;
            mPaused = false;
            return;
        }

        // Performs the refresh deferred by SD-card events that arrived while the activity was in
        // the background.
        if (mNeedsRefresh) {
            refreshActivity();
        }
        mNeedsRefresh = false;

        mVisibleState = STATE_FOREGROUND;
        mPaused = false;

        // When the auth helper reports that authentication is needed, another account is made
        // active if one exists, otherwise the activity finishes; pending messages are shown only
        // when no authentication is needed.
        if (isNeedCheckLogin() && LandingAuthHelper.launchAuthIfNeeded(getApplicationContext(), getAccount())) {
            if (ServiceLocator.accountManager().hasOtherAccounts()) {
                Account2 account = ServiceLocator.accountManager().getNextAccount2(getAccount());
                ServiceLocator.accountManager().setActiveAccount(account);
            } else {
                finish();
            }
        } else {
            // check if there is any message to be displayed
            MessageManager.getInstance2().showDialog(this,
                    getAccount(), mShowDialogCallOrigin);
        }
    }

    /**
     * By default only the main fragment is refreshed; subclasses may override this to refresh
     * more.
     */
    protected void refreshActivity() {
        if (mMainFragment != null) {
            mMainFragment.refresh();
        }
    }

    protected void handleSearchClick() {
        // When there is no attached main fragment, SearchActivity is started with CLEAR_TOP, which
        // clears any activities above an existing instance of it in the task.
        if (mMainFragment != null && mMainFragment.isAttachedToActivity()) {
            mMainFragment.handleSearchClick();
        } else {
            Intent intent2 = new Intent();
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.setClass(this, SearchActivity.class);
            startActivity(intent2);
        }
    }

    /**
     * False when there is no main fragment; otherwise the fragment's own answer.
     */
    protected boolean handleSyncEvent(Context context, Intent intent) {
        return mMainFragment != null && mMainFragment.handleSyncEvent(context, intent);
    }

    /**
     * This implementation returns false on every path, even after handling the event.
     */
    protected boolean handleSDCardEvent(Intent intent) {
        LOGGER.info("handleSDCardEvent - Action: " + intent.getAction());

        // Only handle the SD Card events while we're focused

        if (mVisibleState != STATE_FOREGROUND) {
            mNeedsRefresh = true;
            return false;
        }

        // USB mass-storage connection shows the checking dialog, the still-mounted action removes
        // both SD dialogs and refreshes, and a relevant unmount replaces the checking dialog with
        // the error dialog.
        if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {
            LOGGER.debug("handleSDCardEvent - trying to show checking sd card dialog");
            LOGGER.debug("showing Dialog=829");
            betterShowDialog(829);
        } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
            betterRemoveDialog(829);
            betterRemoveDialog(826);
            refreshActivity();
        } else if (SdCardManager.isRelevantUnmountIntent(intent)) {
            LOGGER.debug("showing Dialog=826");
            betterRemoveDialog(829);
            betterShowDialog(826);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        mVisibleState = STATE_VISIBLE;
        // Only activities that implement TutorialHost are reported; this start is paired with the
        // stop call in onStop.
        if (this instanceof Tutorial.TutorialHost) {
            TutorialManager.INSTANCE.tutorialHandlerStarted((Tutorial.TutorialHost) this);
        } else if (TutorialManager.DEBUG)
            LOGGER.warn("onStart - EvernoteFragmentActivity is not instance of TutorialHandler");

    }

    @Override
    protected void onStop() {
        super.onStop();

        mVisibleState = STATE_NOT_VISIBLE;

        if (this instanceof Tutorial.TutorialHost) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((Tutorial.TutorialHost) this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;

        betterRemoveDialog(829);
        betterRemoveDialog(826);
        // A paused activity stays visible until onStop. Its SD dialogs are removed so that the
        // next onResume can decide again from the current card status.
        mVisibleState = STATE_VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events go to the attached main fragment and return its result; the superclass is
        // used only when there is no such fragment.
        EvernoteFragment currentFragment = getMainFragment();
        if (currentFragment != null && currentFragment.isAttachedToActivity()) {
            return currentFragment.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Called by a fragment that shows a context menu, so that dialog ids requested from that menu
     * can be routed back to it in onCreateDialog.
     */
    public void showingContextMenu(EvernoteFragment evernoteFragment) {
        mContextMenuFragment = evernoteFragment;
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    /**
     * Returning false in a subclass disables both checkIfLoginNeeded and the authentication check
     * in onResume.
     */
    public boolean isNeedCheckLogin() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+N is always consumed. In an activity that is a SkittlesProvider, the first visible
        // fragment whose Skittle is enabled gets the new-note click; other activities ignore the
        // key.
        if (keyCode == KeyEvent.KEYCODE_N && event.isCtrlPressed()) {
            LOGGER.debug("onKeyUp(): CTRL+N is pressed");
            List<EvernoteFragment> frags = this.getVisibleFragments();
            for (EvernoteFragment frag : frags) {
                if (this instanceof SkittlesProvider) {
                    if (frag != null) {
                        Skittle skittle = ((SkittlesProvider) this).forFragment(frag);
                        if (skittle != null && skittle.isEnabled()) {
                            LOGGER.debug("onKeyUp(): Opening new note");
                            frag.handleNewNoteClick();
                            break;
                        }
                    }
                }
            }
            return true;
        } else {
            EvernoteFragment currentFragment = mMainFragment;
            // Other keys go to the attached main fragment first, and the superclass sees them only
            // when the fragment does not consume them.
            if (currentFragment != null && currentFragment.isAttachedToActivity() && currentFragment.onKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only logs whether an account is active after the login screen returns; the result is
        // still passed on to the superclass.
        if (requestCode == REQUEST_CODE_LOGIN) {
            final boolean hasLoggedIn = ServiceLocator.accountManager().hasActiveAccount();
            LOGGER.debug("onActivityResult()::came back from Login::loggedIn=" + hasLoggedIn);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean show(Placement placement, String section, SyncTiming timing) {
        // A null placement passes this check and is handed on to the message intent; any other
        // placement except full-screen is refused with false.
        if (placement != null && !placement.equals(Placement.FULLSCREEN)) {
            EvernoteFragmentActivity.LOGGER.warn("show - show requested for unsupported placement = " + placement);

            return false;
        }

        startActivity(CommEngineMessageActivity.createIntent(this, placement, section));

        return true;
    }

    @Override
    public boolean dismissMessage(Placement placement) {
        // only the full-screen placement can be dismissed here
        if (placement == null || !placement.equals(Placement.FULLSCREEN)) {
            EvernoteFragmentActivity.LOGGER.warn("dismissMessage - removal requested for unsupported placement = " + placement);

            return false;
        }

        // Sent through the local broadcast manager, so only receivers within this process get it;
        // true means the broadcast was sent.
        getLocalBroadcastManager().sendBroadcast(new Intent("DISMISS_FULLSCREEN_COMM_ENGINE_MSG"));

        return true;
    }

    /**
     * These overloads use request code -1, with which Android delivers no result back, and null
     * options where none are given.
     */
    public void handleFragmentAction(Fragment fragment, Intent intent) {
        handleFragmentAction(fragment, intent, -1, null);
    }

    public void handleFragmentAction(Fragment fragment,
                                     Intent intent,
                                     Bundle options) {
        handleFragmentAction(fragment, intent, -1, options);
    }

    public void handleFragmentAction(Fragment fragment,
                                     Intent intent,
                                     int requestCode,
                                     Bundle options) {
        try {
            String action = intent.getAction();
            // The finish action copies the main fragment's result code and data, when there is a
            // main fragment, and then finishes; the rest of the intent is not used.
            if (ACTION_FRAGMENT_FINISHED.equals(action)) {
                if (mMainFragment != null) {
                    setResult(mMainFragment.getResultCode(), mMainFragment.getResultData());
                }

                finish();

            } else {
                if (fragment != null) {
                    // With a fragment given, any result goes back to that fragment; without one,
                    // the options bundle is dropped.
                    startActivityFromFragment(fragment, intent, requestCode, options);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a null intent or no activity able to handle it, is only logged
            // and not rethrown.
            LOGGER.error("handleFragmentAction failed with:", ex);

        }
    }

    /**
     * The default host has no drawer; subclasses with one override both of these queries.
     */
    public boolean isDrawerOpened() {
        return false;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public String getGAName() {
        // Names longer than 17 characters are cut at the first "Activity", e.g.
        // "SearchResultsListActivity" (25 characters) becomes "SearchResultsList".
        // "SearchActivity" (14) and names that begin with "Activity" stay whole.
        String res = this.getClass().getSimpleName();
        try {
            int max_len = 17;
            if (res.length() > max_len) {
                int i = res.indexOf("Activity");
                if (i > 0) {
                    res = res.substring(0, i);
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
        return res;
    }

    @Override
    public Activity self() {
        // Gives interface callers the Activity behind this host.
        return this;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // Does nothing when there is no main fragment.
        if (getMainFragment() != null) {
            getMainFragment().onHomeIconClicked();
        }
    }

}
