/*
 * Runs the app's main screen: a tab bar (mainTabView), a bottom container for one custom view at a
 * time, and a frame whose fragment is swapped in through the getters this class overrides.
 * updateLayout places the frame and container in one of two ways, with a 50dp start margin in
 * landscape or a 50dp bottom margin in portrait. It reruns on every configuration change and again
 * before a note is embedded in landscape. Launch and new intents are routed by handleLaunchIntent,
 * posted to mHandler so they run after the current step. showCustomBottomView,
 * hideBottomMenuContainer and updateLayout all toggle mainTabView visibility and must keep the tab
 * bar hidden while a custom bottom view is showing in portrait. onCreate must assign the lateinit
 * views before anything else reads them.
 */
package com.obnevio.main.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders

import app.common.account.util.AccountChangeHandler
import com.evernote.util.ActivityTracker
import app.common.startup.util.StartupHelper

import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NoteActivity
import com.evernote.PreferenceStore
import alnemex.ContentClass
import com.evernote.ui.HomeActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.util.ServiceLocator
import app.update.StatusBarStyler
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.home.fragment.ScrollState
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.rxbus.RxBus
import com.obnevio.scannable.R
import com.evernote.util.DimensionUtil
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.websocket.service.WebSocketService
import app.service2.NoOpServiceConnection

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The fragment getters and handleFragmentAction override MainActivityCallbacks or BaseActivity
 * members; mainTabView is given this activity through setIMain so it can call back into them.
 */
class MainActivity : BaseActivity(), MainActivityCallbacks, AnkoLogger {
    /**
     * Created on the first getHomeFragment call and reused after that; several methods below reach
     * the home fragment only through that getter.
     */
    private var homeFragment: HomeFragment? = null

    private lateinit var mainTabView: MainTabView
    /**
     * Holds at most one custom bottom view; showCustomBottomView removes any earlier child before
     * adding.
     */
    private lateinit var mainTabMenuContainer: LinearLayout
    private var everHubFragment: EverHubFragment? = null
    private var searchFragment: SearchFragment? = null

    private lateinit var presenter: MainPresenter

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Preference key read in onCreate with a default of false, so the prompt is shown on each
     * create until true is stored under this key.
     */
    private val createNotePromptKey = "sp_home_main_tab_create_note_show_prompt"

    /**
     * The create-note prompt while it is up; it lies over the whole screen.
     */
    private var createNotePrompt: MaterialTapTargetPrompt? = null

    companion object {
        /**
         * Shortcut launches post a HomeRxBusBean of type 0 carrying the intent and the "KEY"
         * notebook guid (empty when absent), then return so FRAGMENT_ID is never read for them.
         */
        fun handleLaunchIntent(activity: MainActivity, intent: Intent) {
            if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
                val bean = HomeRxBusBean().apply {
                    this.intent = intent
                    type = 0
                    notebookGuid = intent.getStringExtra("KEY") ?: ""
                }
                RxBus.getInstance().post(bean)
                return
            }
            // Only 2100 (home, tab 0), 6375 (the discovery list, tab 2) and 3750 (forwarded to
            // MineMessageActivity with the same id) act. A missing id reads as 0 and does nothing.
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                2100 -> {
                    activity.switchFragment(activity.getHomeFragment())
                    activity.mainTabView.selectTab(0)
                }
                6375 -> {
                    activity.switchFragment(activity.getEverHubFragment())
                    activity.mainTabView.selectTab(2)
                }
                3750 -> {
                    activity.startActivity(Intent().apply {
                        setClass(activity, MineMessageActivity::class.java)
                        putExtra("FRAGMENT_ID", 3750)
                    })
                }
            }
        }

        /**
         * Exposes the private prompt preference key to callers that hold the activity.
         */
        fun getCreateNotePromptKey(activity: MainActivity) = activity.createNotePromptKey
    }

    override val loggerTag: String
        get() = javaClass.simpleName

    /**
     * Every call repaints the status bar with the background colour, even calls that only read
     * home state, such as those in onBackPressed and updateLayout.
     */
    override fun getHomeFragment(): HomeFragment {
        StatusBarStyler.applyStatusBarColor(this, resources.getColor(R.color.redesign_color_bg))
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        return homeFragment!!
    }

    /**
     * Unlike the home, discovery and search getters, this getter and getMineFragment build a new
     * fragment on each call, with a white status bar.
     */
    override fun getShortcutListFragment(): ShortcutListFragment {
        StatusBarStyler.applyStatusBarColor(this, resources.getColor(R.color.white))
        return ShortcutListFragment()
    }

    override fun getMineFragment(): MineFragment {
        StatusBarStyler.applyStatusBarColor(this, resources.getColor(R.color.white))
        return MineFragment()
    }

    override fun getEverHubFragment(): EverHubFragment {
        StatusBarStyler.applyStatusBarColor(this, resources.getColor(R.color.white))
        if (everHubFragment == null) {
            everHubFragment = EverHubFragment()
        }
        return everHubFragment!!
    }

    override fun getSearchFragment(): SearchFragment {
        StatusBarStyler.applyStatusBarColor(this, resources.getColor(R.color.white))
        if (searchFragment == null) {
            searchFragment = SearchFragment()
        }
        return searchFragment!!
    }

    /**
     * The note list reloads only while the tab bar is visible; while a custom bottom view has
     * hidden it, nothing is reloaded.
     */
    fun refreshTabIfVisible() {
        if (mainTabView.visibility == View.VISIBLE) {
            getHomeFragment().getNoteListFragment().reLoadData()
        }
    }

    /**
     * Any exception while reaching the home fragment or its scroll state is logged at info level
     * and turned into null.
     */
    fun getHomeFragmentOrNull(): ScrollState? = try {
        getHomeFragment().getScrollState()
    } catch (ex: Exception) {
        info(ex)
        null
    }

    fun getMainTabIndex() = mainTabView.getSelectedTabIndex()

    /**
     * In landscape the container takes its width from the home fragment's container layout and
     * sits 50dp from the start, matching updateLayout's landscape branch.
     */
    fun showCustomBottomView(view: View) {
        if (mainTabMenuContainer.childCount > 0)
            mainTabMenuContainer.removeAllViews()
        mainTabMenuContainer.addView(view)
        mainTabMenuContainer.visibility = View.VISIBLE
        if (ActivityTracker.isLandscape(this)) {
            //pad 横屏
            val width = getHomeFragment().getContainerLayout().layoutParams?.width
            mainTabMenuContainer.layoutParams = RelativeLayout.LayoutParams(
                width!!,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
                .apply {
                    marginStart = DimensionUtil.dpToPx(this@MainActivity, 50f)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                }
        }
        // The tab bar is hidden only when its maintab_container_land child is not visible;
        // otherwise it stays on screen next to the custom view.
        val boolean = mainTabView.findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility == View.VISIBLE
        if (!boolean) {
            mainTabView.visibility = View.GONE
        }
    }

    /**
     * Undoes showCustomBottomView: the container is emptied and hidden, and the tab bar is shown
     * whatever the orientation.
     */
    fun hideBottomMenuContainer() {
        if (mainTabMenuContainer.childCount > 0)
            mainTabMenuContainer.removeAllViews()
        mainTabMenuContainer.visibility = View.GONE
        mainTabView.visibility = View.VISIBLE
    }

    fun isMainTabVisible(): Boolean = mainTabView.visibility == View.VISIBLE

    /**
     * Exceptions from expanding the home app bar are logged at info level and swallowed.
     */
    fun clearHomeState() {
        try {
            getHomeFragment().expandAppBar()
        } catch (e: Exception) {
            info(e)
        }
    }

    /**
     * The shared account handler runs before the tab bar is updated with the new account.
     */
    override fun onActiveAccountChanged(account: Account2) {
        super.onActiveAccountChanged(account)
        AccountChangeHandler.onAccountChanged()
        mainTabView.applyAccount(account)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back is handled in a fixed order: open menus, then the qbcl container, then a return to
        // tab 0, then the end of the home list's selection. Only then is a home-screen intent sent,
        // which moves the app to the background instead of finishing this activity.
        when {
            (mainTabView.findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).visibility == View.VISIBLE || (mainTabView.findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout).visibility == View.VISIBLE -> {
                mainTabView.hideMenuContainers()
            }
            mainTabView.isQbclVisible() -> {
                mainTabView.hideQbclContainer()
            }
            mainTabView.getSelectedTabIndex() != 0 -> {
                mainTabView.selectTab(0)
            }
            getHomeFragment().getNoteListFragment().selectedNotes.isNotEmpty() -> {
                getHomeFragment().getNoteListFragment().setMultiSelect(false)
            }
            else -> {
                Intent().apply {
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_HOME)
                }.run(::startActivity)
            }
        }
    }

    /**
     * setContentView must come before the findViewById calls, and both lateinit views must be set
     * before switchFragment and updateLayout, which read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.getInstance().register(this)
        // ViewModelProviders keeps the same MainPresenter across configuration changes, built by
        // MainPresenterFactory on first request.
        presenter =
            ViewModelProviders.of(this@MainActivity, MainPresenterFactory())
                .get(MainPresenter::class.java)
        mainTabView = findViewById(R.id.main_tab)
        mainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        mainTabView.setIMain(this)
        switchFragment(getHomeFragment())
        updateLayout()
        StartupHelper.onMainActivityCreated(this)
        val showPrompt = PreferenceStore.getDefaultPreferences().getBoolean(createNotePromptKey, false)
        info("showPrompt - $showPrompt")
        if (!showPrompt) {
            showCreateNotePrompt()
        }
        Tracker.trackEventWithFields("abtest", "redesign", "a", null)
        // The WebSocket service is bound, and created if needed through BIND_AUTO_CREATE, only
        // with an active account that enables WebSockets and may connect.
        if (ServiceLocator.accountManager().hasActiveAccount()
            && ServiceLocator.accountManager().activeOrDefault.getAccountInfo().isWebSocketEnabled()
            && ServiceLocator.accountManager().canConnectWebSocket()
        ) {
            bindService(
                Intent(this, WebSocketService::class.java),
                NoOpServiceConnection(), Context.BIND_AUTO_CREATE
            )
        }
        // The ad link extra is opened once here and then replaced in the intent.
        HomeActivity.openLink(this, intent.getStringExtra("ads_clicked_link"))
        intent.putExtra("ads_clicked_link", "")
        if (intent != null)
            // Posting lets the first fragment switch and layout finish before the intent switches
            // tabs; getIntent() is read when the posted block runs.
            mHandler.post { handleLaunchIntent(this, getIntent()) }
    }

    /**
     * The prompt points at the tab bar's maintab_menu image, and the ShortcutItem listener gets
     * its state changes; the shown prompt is kept for hasOverlay and dismissOverlay.
     */
    private fun showCreateNotePrompt() {
        MaterialTapTargetPrompt.Builder(this).apply {
            setTarget(mainTabView.findCachedView(R.id.maintab_menu) as ImageView)
            setFocalRadius(R.dimen.redesign_main_radius)
            setBackgroundColour(ContextCompat.getColor(this@MainActivity, R.color.new_evernote_green))
            setPrimaryTextColour(ContextCompat.getColor(this@MainActivity, R.color.white))
            setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
            setPrimaryText(R.string.redesign_prompt_message)
            setAnimationInterpolator(FastOutSlowInInterpolator())
            setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            setPromptStateChangeListener(ShortcutItem(this@MainActivity))
            createNotePrompt = show()
        }
    }

    /**
     * True while the create-note prompt is shown and not yet going away.
     */
    fun hasOverlay(): Boolean {
        // Without a prompt there is no overlay.
        val state = createNotePrompt?.state ?: return false
        return state != MaterialTapTargetPrompt.STATE_NOT_SHOWN
                && state != MaterialTapTargetPrompt.STATE_FINISHING
                && state != MaterialTapTargetPrompt.STATE_FINISHED
                && state != MaterialTapTargetPrompt.STATE_DISMISSING
                && state != MaterialTapTargetPrompt.STATE_DISMISSED
    }

    /**
     * Does nothing when no prompt was ever shown.
     */
    fun dismissOverlay() {
        createNotePrompt?.dismiss()
    }

    /**
     * Orientation changes rebuild the landscape or portrait arrangement without recreating the
     * fragments held in fields.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * main_frame always fills the parent; only its margin differs, 50dp at the start in landscape,
     * with the tab bar as a side rail, or 50dp at the bottom in portrait.
     */
    private fun updateLayout() {
        val layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        if (ActivityTracker.isLandscape(this)) {
            layoutParams.setMargins(DimensionUtil.dpToPx(this, 50f), 0, 0, 0)
            findViewById<FrameLayout>(R.id.main_frame).layoutParams = layoutParams
            mainTabView.visibility = View.VISIBLE
            mainTabView.setLandscapeModel()
            getHomeFragment().setLandscapeLayout()
            // If the home container width cannot be read, the error is logged and the bottom
            // container keeps its previous layout params.
            try {
                val width = getHomeFragment().getContainerLayout().layoutParams?.width
                mainTabMenuContainer.layoutParams =
                    RelativeLayout.LayoutParams(
                        width!!,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        marginStart = DimensionUtil.dpToPx(this@MainActivity, 50f)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        addRule(RelativeLayout.ALIGN_PARENT_START)
                    }
            } catch (e: Exception) {
                error(e)
            }
        } else {
            layoutParams.setMargins(0, 0, 0, DimensionUtil.dpToPx(this, 50f))
            // A visible custom bottom view keeps the tab bar hidden across rotation to portrait,
            // as showCustomBottomView left it.
            if (mainTabMenuContainer.childCount > 0 && mainTabMenuContainer.visibility == View.VISIBLE) {
                mainTabView.visibility = View.GONE
            } else {
                mainTabView.visibility = View.VISIBLE
            }
            mainTabView.setPortraitModel()
            getHomeFragment().setPortraitLayout()
            mainTabMenuContainer.layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                }
        }
        findViewById<FrameLayout>(R.id.main_frame).layoutParams = layoutParams
        // Each layout pass ends with all tab-bar menus closed.
        mainTabView.hideAllMenuViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        // Posted like the onCreate call, so tab switches run after the current step instead of
        // inside onNewIntent.
        mHandler.post { handleLaunchIntent(this, intent) }
    }

    override fun onDestroy() {
        // Subscriptions are disposed and the RxBus registration from onCreate is removed before
        // the base class tears down.
        disposables.dispose()
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun handleFragmentAction(
        fragment: Fragment, intent: Intent, requestCode: Int,
        activityOptions: Bundle?
    ) {
        // In landscape, an intent aimed at NoteActivity is shown inside the home fragment instead
        // of starting that activity, unless its pad-land-edit extra is true.
        if (ActivityTracker.isLandscape(this) && intent.component != null && intent.component?.className == NoteActivity::class.java.name) {
            if (intent.hasExtra("intent_param_pad_land_edit_click") && intent.getBooleanExtra(
                    "intent_param_pad_land_edit_click", false
                )
            ) {
                super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
                return
            }
            // Layout is refreshed first so the home fragment is in its landscape arrangement
            // before the note is placed in mTableLandNoteContainer.
            updateLayout()
            val noteFragment =
                NewNoteFragment.newInstance(
                    intent, account, ContentClass.fromIntent(intent)
                )
            // The embedded note fragment becomes mMainFragment, the field the base activity holds
            // for the current main fragment.
            mMainFragment = noteFragment
            getHomeFragment().replaceChildFragment(noteFragment, R.id.mTableLandNoteContainer)
        } else {
            super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
        }
    }
}
