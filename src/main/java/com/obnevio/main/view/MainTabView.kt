/*
 * Drives the app's main tab bar: four tabs, a quick-note menu of note types, and the qbcl panel,
 * each shown in a portrait or a landscape layout from the same inflated view. The orientation
 * methods point tabTextViews and tabLineViews at the layout in use and carry the current selection
 * across; every tab state change then goes through selectTab. A tab view's tag set to true marks
 * it as the selected tab. selectTab loads icons on an io thread, applies them on the main thread,
 * and then asks the MainActivityCallbacks from setIMain for the fragment to show. The menu and the
 * qbcl panel are opened and closed with view animations, and views found by id are kept in
 * findCachedView's map.
 */
package com.obnevio.main.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.SkittleType
import com.evernote.util.ServiceLocator
import com.evernote.util.ViewUtils
import app.user.ProfileManager
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.activity.MainActivityCallbacks
import com.obnevio.main.bean.MainRxBean
import com.obnevio.rxbus.RxBus
import com.obnevio.scannable.R
import com.evernote.util.ActivityTracker
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.evernote.util.DimensionUtil
import app.common.support.AnimationHelper
import app.common.support.QuickNoteManager
import animation.ElasticInterpolator
import app.common.support.QuickNoteManager as SkittleIntentFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import org.jetbrains.anko.AnkoLogger

import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * All three constructors inflate view_maintab into this layout, wire listeners and pick the
 * orientation layout. Kotlin runs the property initializers before each constructor body, so the
 * icon lists and caches already exist when initViews runs.
 */
class MainTabView : RelativeLayout, View.OnClickListener, View.OnLongClickListener, AnkoLogger {

    /**
     * Tab slot whose icon, label and fragment depend on login state and the discovery_feed_visible
     * config value.
     */
    private val p2Index = 2
    private val clickIntervalMs = 300L // 首页 tab 双击判定的最大间隔
    /**
     * Set through setIMain. It is first read in selectTab's final completion action, so it must be
     * set before the selection chain started by the constructor reaches that step.
     */
    private lateinit var iMain: MainActivityCallbacks
    /**
     * Time of the previous tap on an already selected home tab. It is updated on every such tap,
     * not only on double taps.
     */
    private var lastClickTime: Long = 0

    /**
     * Panel found in initViews. Long-pressing the menu button fades it in; a tap on the panel or
     * on its buttons fades it out.
     */
    private var qbclContainer: RelativeLayout? = null
    /**
     * Created on the first findCachedView call and filled one id at a time after that.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The orientation is read once here; after that, callers switch layouts with setLandscapeModel
     * or setPortraitModel.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        if (ActivityTracker.isLandscape(context)) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        if (ActivityTracker.isLandscape(context)) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        if (ActivityTracker.isLandscape(context)) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    /**
     * Passed to every quick-note intent as its last two arguments; nothing in this class reassigns
     * them.
     */
    private var tagOne = ""
    private var tagTwo = ""

    fun setIMain(i: MainActivityCallbacks) {
        this.iMain = i
    }

    /**
     * Locked in selectTab and released in the innermost completion action of that call's Rx chain.
     * Because the lock is reentrant, a second selectTab on the same thread does not block; it only
     * raises the hold count.
     */
    private val tabLock = ReentrantLock()

    /** The tab asked for last: a chain started before it neither greys it nor marks or shows its own tab. */
    private var requestedIndex = -1

    /**
     * While the qbcl panel is open, a tab tap only closes the panel. Tapping the tab that is
     * already selected never restarts the chain.
     */
    fun selectTab(index: Int) {

        if (isQbclVisible()) {
            hideQbclContainer()
            return
        }

        if (isTabSelected(index)) {
            // Double tap on home: taps at 1000 ms and 1200 ms differ by 200, which is below 300,
            // so a MainRxBean with code 2 is posted. A third tap at 1600 ms differs by 400 and
            // posts nothing.
            if (index == 0) {
                val now = System.currentTimeMillis()
                val duration = now - lastClickTime
                if (duration < clickIntervalMs) {
                    val data = MainRxBean()
                    data.setCode(2)
                    RxBus.getInstance().post(data)
                }
                lastClickTime = now
            }
            return
        }
        // Any tab other than home first closes the MainActivity overlay, if there is one.
        if (index != 0 && context is MainActivity) {
            if ((context as MainActivity).hasOverlay()) {
                (context as MainActivity).dismissOverlay()
            }
        }
        tabLock.lock()
        // Written before the chain starts. Each step of an older, still running chain compares its
        // own index with this field and stands down.
        requestedIndex = index
        // Stage one runs on io: the other three tabs are emitted and paired with cached unfocused
        // icons, and each pair greys its tab out on the main thread. Example: selectTab(2) greys
        // tabs 0, 1 and 3. On completion, stage two loads tab 2's focused icon, whitens it, marks
        // it and shows its underline. Stage three then switches the fragment.
        Observable.create(
                TabPairSource(this, index)
        ).map(
                TabPairMapper(this)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Pair<Int, Drawable>> { t ->
                            if (t.first == requestedIndex) return@Consumer
                            // The tag set to false here is what isTabSelected, getSelectedTabIndex
                            // and the orientation methods read back.
                            tabTextViews[t.first]?.apply {
                                setCompoundDrawables(null, t.second, null, null)
                                setTextColor(resources.getColor(R.color.gray_b4))
                                tag = false
                            }
                            // tabLineViews entries are null in portrait, so this only hides
                            // underlines in landscape.
                            tabLineViews[t.first]?.apply {
                                visibility = View.GONE
                            }
                        },
                        ThrowableIgnorer,
                        Action {
                            // Started only after every other tab has been greyed, so the chosen
                            // tab's highlight is applied last and never overwritten by this chain.
                            loadTabDrawable(index)
                                    .subscribe(
                                            Consumer<Drawable> {
                                                // If selectTab(1) is followed quickly by
                                                // selectTab(3), this chain, still working for index
                                                // 1, skips the highlight here and the fragment
                                                // switch below.
                                                if (index != requestedIndex) return@Consumer
                                                tabTextViews[index]?.apply {
                                                    setCompoundDrawables(null, it, null, null)
                                                    setTextColor(Color.WHITE)
                                                    tag = true
                                                }
                                                tabLineViews[index]?.apply {
                                                    visibility = View.VISIBLE
                                                }
                                            },
                                            ThrowableIgnorer,
                                            Action {
                                                // Every index in 0..3 logs a tracker event before
                                                // its fragment is chosen. Any other index passes
                                                // null.
                                                if (index == requestedIndex) iMain.switchFragment(
                                                        when (index) {
                                                            0 -> {
                                                                Tracker.trackEventWithFields("redesign", "homepage", "homepage_click", null)
                                                                iMain.getHomeFragment()
                                                            }
                                                            // The search tab also posts a MainRxBean with code 3
                                                            // before the search fragment is returned.
                                                            1 -> {
                                                                Tracker.trackEventWithFields("redesign", "homepage", "search_click", null)
                                                                val data = MainRxBean()
                                                                data.setCode(3)
                                                                RxBus.getInstance().post(data)
                                                                iMain.getSearchFragment()
                                                            }
                                                            // Uses the same login-and-config test as
                                                            // resolveP2FocusedIcon and the label in initViews,
                                                            // so the fragment matches the icon and text shown.
                                                            2 -> {
                                                                if (ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue("discovery_feed_visible", false)) {
                                                                    Tracker.trackEventWithFields("redesign", "homepage", "everhub_click", null)
                                                                    iMain.getEverHubFragment()
                                                                } else {
                                                                    Tracker.trackEventWithFields("redesign", "homepage", "shortcut_click", null)
                                                                    iMain.getShortcutListFragment()
                                                                }
                                                            }
                                                            3 -> {
                                                                Tracker.trackEventWithFields("redesign", "homepage", "my_click", null)
                                                                iMain.getMineFragment()
                                                            }
                                                            else -> {
                                                                null
                                                            }
                                                        }
                                                )
                                                // Releases the lock taken at the start of this
                                                // selectTab call.
                                                tabLock.unlock()
                                            }
                                    )
                            // Gives the completion action the Unit result that Action's lambda
                            // form expects here.
                            Unit
                        }
                )
    }

    /**
     * Per-tab drawable caches, filled lazily by the Rx mappers. applyAccount replaces only slot 2.
     */
    private val focusedTabDrawables = arrayOfNulls<Drawable?>(4)
    private val unfocusedTabDrawables = arrayOfNulls<Drawable?>(4)

    /**
     * Slot 2 is resolved once, during construction; applyAccount recomputes it later.
     */
    private val focusedTabIcons = arrayListOf(
            R.drawable.ic_main_tab_home_0,
            R.mipmap.ic_main_tab_search_0,
            resolveP2FocusedIcon(),
            R.drawable.ic_main_tab_account_0
    )
    private val unfocusedTabIcons = arrayListOf(
            R.drawable.ic_main_tab_home_1,
            R.mipmap.ic_main_tab_search_1,
            resolveP2UnfocusedIcon(),
            R.drawable.ic_main_tab_account_1
    )

    /**
     * Emits only the focused drawable of index: it is fetched on io and delivered on the main
     * thread.
     */
    private fun loadTabDrawable(index: Int): Observable<Drawable> {
        return Observable.create(
                FileCheckListener(this, index)
        ).map(
                PreviewClickListener(this)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A tab counts as selected only when its current view's tag is true; a null view or a null tag
     * counts as false.
     */
    private fun isTabSelected(index: Int): Boolean {
        return tabTextViews[index]?.let {
            if (it.tag == null) false else it.tag as Boolean
        } ?: false
    }

    /**
     * Returns the first tab tagged true, or 0 when none is. For example, right after construction
     * no tag has been set yet.
     */
    fun getSelectedTabIndex(): Int {
        for (i in 0..3) {
            if (tabTextViews[i]?.tag != null && tabTextViews[i]?.tag as Boolean) {
                return i
            }
        }
        return 0
    }

    /**
     * Passed as onError, so chain errors go here instead of to RxJava's error-not-implemented
     * path. When that happens, the chain's later steps do not run.
     */
    private object ThrowableIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // do nothing
        }
    }

    /**
     * Emits every tab but the chosen one, so selectTab greys each of them out.
     */
    private class TabPairSource(private val view: MainTabView, private val index: Int) : io.reactivex.ObservableOnSubscribe<Int> {
        /**
         * Always emits three indices, in ascending order, then completes. For index 2 it emits 0,
         * 1 and 3.
         */
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<Int>) {
            for (i in 0..3) {
                if (i != index) {
                    emitter.onNext(i)
                }
            }
            emitter.onComplete()
        }
    }

    /**
     * Pairs a tab with its unfocused icon, loaded once and kept in unfocusedTabDrawables.
     */
    private class TabPairMapper(private val view: MainTabView) : io.reactivex.functions.Function<Int, Pair<Int, Drawable>> {
        override fun apply(i: Int): Pair<Int, Drawable> {
            // The apply and also calls bind to the getDrawable branch only, so a cached drawable
            // is returned as is. A new one gets bounds at its minimum size, because
            // setCompoundDrawables draws with the bounds already set. This runs on the io thread.
            val drawable = view.unfocusedTabDrawables[i] ?: view.resources.getDrawable(view.unfocusedTabIcons[i]).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }.also { view.unfocusedTabDrawables[i] = it }
            return Pair(i, drawable)
        }
    }

    /**
     * Emits the chosen tab once, for loadTabDrawable.
     */
    private class FileCheckListener(private val view: MainTabView, private val index: Int) : io.reactivex.ObservableOnSubscribe<Int> {
        /**
         * Emits exactly one value, so loadTabDrawable completes right after its single drawable.
         */
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<Int>) {
            emitter.onNext(index)
            emitter.onComplete()
        }
    }

    /**
     * Gives a tab's focused icon, loaded once and kept in focusedTabDrawables.
     */
    private class PreviewClickListener(private val view: MainTabView) : io.reactivex.functions.Function<Int, Drawable> {
        override fun apply(i: Int): Drawable {
            // Same cache-or-load rule as TabPairMapper, applied to focusedTabDrawables and
            // focusedTabIcons; it also runs on the io thread.
            return view.focusedTabDrawables[i] ?: view.resources.getDrawable(view.focusedTabIcons[i]).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }.also { view.focusedTabDrawables[i] = it }
        }
    }

    /**
     * Each tab has a portrait view id and a landscape view id, and both route to the same
     * selectTab index. The menu buttons open the quick-note menu.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.qbcl_container -> {
                hideQbclContainer()
            }
            // Closes the panel before opening QuickNoteConfigActivity.
            R.id.qbcl_customize -> {
                hideQbclContainer()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> {
                hideQbclContainer()
            }
            R.id.maintab_menu, R.id.maintab_menu_land -> {
                showMenu()
            }
            R.id.maintab_p0, R.id.maintab_p0_land -> selectTab(0)
            R.id.maintab_p1, R.id.maintab_p1_land -> selectTab(1)
            R.id.maintab_p2, R.id.maintab_p2_land -> selectTab(2)
            R.id.maintab_p3, R.id.maintab_p3_land -> selectTab(3)
        }
    }

    /**
     * Long-pressing either menu button opens the qbcl panel instead of the menu. Returning true
     * consumes the press, so no click follows it.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v?.id == R.id.maintab_menu || v?.id == R.id.maintab_menu_land) {
            updateMenuMargin()
        }
        return true
    }

    /**
     * Indices 0 to 3 belong to the four grey backdrop views and just close the menu. Indices 4 and
     * 5 belong to the landscape and portrait new-note buttons.
     */
    private inner class TabClickListener(private val index: Int, private val tabView: MainTabView) : View.OnClickListener {

        override fun onClick(view: View) {
            when (index) {
                // Starts a note of the first quick-note type. The account extra comes from the
                // tapped button, and the activity transition starts from that button too.
                4 -> {
                    tabView.hideAllMenuViews()

                    // SkittleIntentFactory is an import alias of QuickNoteManager, so both names
                    // call the same object.
                    var intent = SkittleIntentFactory.createIntent(
                            context,
                            Intent(),
                            QuickNoteManager.getQuickNoteTypes()[0],
                            true,
                            tagOne,
                            tagTwo
                    )
                    SkittleIntentFactory.applyExtras(intent)
                    ServiceLocator.accountManager().putAccountIntentExtra(
                            intent,
                            ViewUtils.getAccount4(findCachedView(R.id.maintab_menu_new_note_left) as ImageView)
                    )
                    ActivityTracker.startActivityWithTransition(context, intent, findCachedView(R.id.maintab_menu_new_note_left) as ImageView)

                }

                5 -> {
                    tabView.hideAllMenuViews()
                    var intent = SkittleIntentFactory.createIntent(
                            context,
                            Intent(),
                            QuickNoteManager.getQuickNoteTypes()[0],
                            true,
                            tagOne,
                            tagTwo
                    )
                    SkittleIntentFactory.applyExtras(intent)
                    ServiceLocator.accountManager().putAccountIntentExtra(
                            intent,
                            ViewUtils.getAccount4(findCachedView(R.id.maintab_menu_new_note) as ImageView)
                    )
                    ActivityTracker.startActivityWithTransition(context, intent, findCachedView(R.id.maintab_menu_new_note) as ImageView)

                }
                else -> {

                    // Tapping any backdrop closes the menu with its slide-out and fade-out
                    // animations.
                    tabView.hideMenuContainers()
                }
            }

        }
    }

    /**
     * Only views that are not yet visible get the fade-in; already visible views and nulls are
     * skipped.
     */
    private fun fadeInViews(vararg views: View?) {
        views.forEach {
            it?.apply {
                visibility.takeIf { it != View.VISIBLE }?.let {
                    val animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_maintab)
                    startAnimation(animation)
                    visibility = View.VISIBLE
                    AnimationHelper.attachClearOnEnd(this)
                }

            }
        }
    }

    /**
     * False when the panel has not been found yet or is not visible.
     */
    fun isQbclVisible(): Boolean {
        return qbclContainer != null && qbclContainer?.visibility == View.VISIBLE
    }

    /**
     * In landscape, a visible panel gets a 50dp left margin; in portrait the margin is zero. A
     * hidden panel is left untouched until updateMenuMargin shows it.
     */
    private fun updateQbclMargin() {
        qbclContainer?.apply {
            if (visibility != View.VISIBLE) return
            val reParams = layoutParams as RelativeLayout.LayoutParams
            val margin = if (ActivityTracker.isLandscape(context)) DimensionUtil.dpToPx(context, 50f) else 0
            reParams.setMargins(margin, 0, 0, 0)
            layoutParams = reParams
        }
    }

    /**
     * Fades the panel out and sets it to GONE right away.
     */
    fun hideQbclContainer() {
        qbclContainer?.apply {
            fadeOutViews(arrayOf(this), true)
        }
    }

    /**
     * Picks the everhub icon only for a logged-in user when discovery_feed_visible is true.
     * Otherwise, including when the value is absent, the shortcut icon is used.
     */
    private fun resolveP2FocusedIcon(): Int {
        return if (ProfileManager.isLoggedInUser()
                && ConfigManager.getInstance().getValue("discovery_feed_visible", false)) {
            R.drawable.ic_main_tab_everhub_0
        } else {
            R.drawable.ic_main_tab_shortcut_0
        }
    }

    private fun resolveP2UnfocusedIcon(): Int {
        return if (ProfileManager.isLoggedInUser()
                && ConfigManager.getInstance().getValue("discovery_feed_visible", false)) {
            R.drawable.ic_main_tab_everhub_1
        } else {
            R.drawable.ic_main_tab_shortcut_1
        }
    }

    /**
     * Re-resolves slot 2's icons and eagerly reloads both drawables, replacing any cached ones. It
     * then repaints the tab's icon and label to match its current selected state and the
     * login-and-config test.
     */
    fun applyAccount(account: Account2) {
        // 更新发现入口
        focusedTabIcons[p2Index] = resolveP2FocusedIcon()
        unfocusedTabIcons[p2Index] = resolveP2UnfocusedIcon()

        focusedTabDrawables[p2Index] = resources.getDrawable(focusedTabIcons[p2Index]).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        unfocusedTabDrawables[p2Index] = resources.getDrawable(unfocusedTabIcons[p2Index]).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }

        // 根据当前选择tab修正发现图标
        var p2NewView = tabTextViews[p2Index]
        // Picks the drawable by the tab's tag, so a selected tab keeps its focused look after the
        // account changes.
        val iconDrawable = (if(isTabSelected(p2Index)) focusedTabDrawables[p2Index] else unfocusedTabDrawables[p2Index])?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        if (iconDrawable != null && p2NewView != null) {
            p2NewView.setCompoundDrawables(null, iconDrawable, null, null)
            p2NewView.text = resources.getString(if (ProfileManager.isLoggedInUser()
                    && ConfigManager.getInstance().getValue("discovery_feed_visible", false)) R.string.main_tab_everhub else R.string.main_tab_shortcut)
            tabTextViews[p2Index] = p2NewView
        }

    }

    /**
     * Holds underline views only while the landscape layout is in use. setPortraitModel replaces
     * it with an all-null array.
     */
    private var tabLineViews = arrayOfNulls<View>(4)

    /**
     * Points at the portrait or the landscape tab views, whichever setPortraitModel or
     * setLandscapeModel bound last.
     */
    private val tabTextViews = arrayOfNulls<TextView?>(4)

    /**
     * Tab text views get their click listeners later, in the orientation methods, because those
     * methods rebind them.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.maintab_p2).apply {
            text = resources.getString(if (ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue("discovery_feed_visible", false)) R.string.main_tab_everhub else R.string.main_tab_shortcut)
        }
        findViewById<ImageView>(R.id.maintab_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnClickListener(this)
        // The four grey backdrops get indices 0 to 3; their clicks only close the menu.
        findCachedView(R.id.maintab_bg_gray).setOnClickListener(TabClickListener(0, this))
        findCachedView(R.id.maintab_bg_gray_left).setOnClickListener(TabClickListener(1, this))
        findCachedView(R.id.maintab_bg_gray_bottom).setOnClickListener(TabClickListener(2, this))
        findCachedView(R.id.maintab_bg_gray_bottom_left).setOnClickListener(TabClickListener(3, this))

        (findCachedView(R.id.maintab_menu_new_note_left) as ImageView).setOnClickListener(TabClickListener(4, this))
        (findCachedView(R.id.maintab_menu_new_note) as ImageView).setOnClickListener(TabClickListener(5, this))

        // The panel itself is clickable, so a tap on it closes it.
        qbclContainer = findViewById<RelativeLayout>(R.id.qbcl_container)
        qbclContainer!!.setOnClickListener(this)

        findViewById<ImageView>(R.id.maintab_menu).setOnLongClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnLongClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * Hides the given views at once, without animation, skipping nulls and views that are already
     * gone.
     */
    private fun hideViews(vararg views: View?) {
        val size = views.size
        for (i in 0 until size) {
            val view = views[i]
            if (view != null && view.visibility != View.GONE) {
                view.visibility = View.GONE
            }
        }
    }

    // =========================Menu animation =========================

    private fun showMenu() {
        // While the qbcl panel is open, the menu button only closes the panel.
        if (isQbclVisible()) {
            hideQbclContainer()
            return
        }

        // Both grids are emptied first, so opening the menu again does not add a second set of
        // items.
        if ((findCachedView(R.id.maintab_menu_container) as FlowLayout).childCount > 0) {
            (findCachedView(R.id.maintab_menu_container) as FlowLayout).removeAllViews()
        }

        // left side
        if ((findCachedView(R.id.maintab_menu_container_left) as FlowLayout).childCount > 0) {
            (findCachedView(R.id.maintab_menu_container_left) as FlowLayout).removeAllViews()
        }

        // landscape or not
        val menuItems = QuickNoteManager.getQuickNoteTypes()
        // In landscape, each item is 324dp / 4 wide and 90dp tall.
        val flowParams = if (ActivityTracker.isLandscape(context)) {
            android.view.ViewGroup.LayoutParams(
                    DimensionUtil.dpToPx(context, 324f) / 4,
                    DimensionUtil.dpToPx(context, 90f)
            )
        } else {
            val dm = context.resources.displayMetrics
            // Portrait sizing uses the shorter screen side, so the width is the same whichever way
            // the display reports it.
            val w = Math.min(dm.widthPixels, dm.heightPixels)
            // Example: with a 1080 px shorter side and 20dp as 60 px, the grid is 1020 px wide and
            // each item is (1020 - 60) / 4 = 240 px wide.
            val maintabMenuContainerWidth = w - DimensionUtil.dpToPx(context, 20f)

            (findCachedView(R.id.maintab_menu_container) as FlowLayout).apply {
                layoutParams = LinearLayout.LayoutParams(
                        maintabMenuContainerWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setPadding(
                        DimensionUtil.dpToPx(context, 5f),
                        DimensionUtil.dpToPx(context, 5f),
                        DimensionUtil.dpToPx(context, 5f),
                        DimensionUtil.dpToPx(context, 5f)
                )
            }

            android.view.ViewGroup.LayoutParams(
                    (maintabMenuContainerWidth - DimensionUtil.dpToPx(context, 20f)) / 4,
                    DimensionUtil.dpToPx(context, 90f)
            )
        }

        // One item per quick-note type, all sharing the single flowParams instance. Items go to
        // the left grid in landscape and to the bottom grid in portrait.
        for (menuItem in menuItems) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_home_menu, this, false).apply {
                val tv = findViewById<TextView>(androidx.media.R.id.title)
                val iv = findViewById<ImageView>(androidx.media.R.id.icon)
                tv.text = context.getString(menuItem.getText())
                iv.setImageResource(menuItem.getIcon())
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The OCR item starts no activity here; like every other item, it still
                        // closes the menu.
                        if (menuItem != SkittleType.OCR) {
                            var intent = SkittleIntentFactory.createIntent(
                                    context,
                                    Intent(),
                                    menuItem,
                                    true,
                                    tagOne,
                                    tagTwo
                            )
                            // Menu items carry the default account, while the new-note buttons
                            // take their account from the button view.
                            SkittleIntentFactory.applyExtras(intent)
                            ServiceLocator.accountManager().putAccountIntentExtra(
                                    intent,
                                    ServiceLocator.defaultAccount()
                            )
                            ActivityTracker.startActivityWithTransition(context, intent, this@apply)
                        }
                        hideMenuContainers()
                    }
                })
            }
            itemView.layoutParams = flowParams

            if (ActivityTracker.isLandscape(context)) {
                (findCachedView(R.id.maintab_menu_container_left) as FlowLayout).addView(itemView)
            } else {
                (findCachedView(R.id.maintab_menu_container) as FlowLayout).addView(itemView)
            }
        }

        // The grid slides in over 300ms with an elastic interpolator. fillAfter keeps the end
        // state until the animation is cleared.
        if (ActivityTracker.isLandscape(context)) {
            AnimationUtils.loadAnimation(context, R.anim.slide_in_left_maintab).apply {
                // 标志位，执行完之后，该动画用于显示
                fillAfter = true
                duration = 300L
                interpolator = ElasticInterpolator(1.0f)
            }.also {
                (findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout).startAnimation(it)
                AnimationHelper.attachClearOnEnd(findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout)
            }
            (findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout).visibility = View.VISIBLE

            // Landscape fades in the left backdrops and the left new-note button.
            fadeInViews(
                    findCachedView(R.id.maintab_bg_gray_bottom_left),
                    findCachedView(R.id.maintab_bg_gray_left),
                    findCachedView(R.id.maintab_menu_new_note_left) as ImageView
            )
        } else {
            AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_maintab).apply {
                fillAfter = true
                duration = 300L
                interpolator = ElasticInterpolator(1.0f)
            }.also {
                (findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).startAnimation(it)
                AnimationHelper.attachClearOnEnd(findCachedView(R.id.maintab_menu_container_parent) as LinearLayout)
            }
            (findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).visibility = View.VISIBLE

            // Portrait fades in the two backdrops, but shows the new-note button at once, without
            // a fade.
            fadeInViews(
                    findCachedView(R.id.maintab_bg_gray),
                    findCachedView(R.id.maintab_bg_gray_bottom)
            )

            (findCachedView(R.id.maintab_menu_new_note) as ImageView).visibility = View.VISIBLE

        }
    }

    /**
     * @param isShow 是否显示tab底栏
     */
    fun setLandscapeModel(isShow: Boolean = true) {

        // The tab bar is hidden in landscape when isShow is false, but its views are still rebound
        // and reselected.
        findViewById<RelativeLayout>(R.id.maintab_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = if (isShow) View.VISIBLE else View.GONE
        // 获取当前选择状态
        var currentIndex = 0
        // The selection is read from the old views' tags before the arrays are repointed. It falls
        // back to 0 when no tag is true, as on first construction.
        for (i in 0..3) {
            if (tabTextViews[i]?.tag != null && tabTextViews[i]?.tag as Boolean) {
                currentIndex = i
                break
            }
        }
        // 重新获取控件
        for (i in 0..3) {
            when (i) {
                0 -> {
                    tabTextViews[0] = findViewById<TextView>(R.id.maintab_p0_land)
                    tabLineViews[0] = findViewById<View>(R.id.maintab_p0_land_line)
                }
                1 -> {
                    tabTextViews[1] = findViewById<TextView>(R.id.maintab_p1_land)
                    tabLineViews[1] = findViewById<View>(R.id.maintab_p1_land_line)
                }
                2 -> {
                    // The old slot-2 view is kept so its label and icon can be copied onto the
                    // landscape view.
                    val oldP2TextView = tabTextViews[2]
                    tabTextViews[2] = findViewById<TextView>(R.id.maintab_p2_land)
                    tabLineViews[2] = findViewById<View>(R.id.maintab_p2_land_line)
                    // swap text
                    swapP2Text(oldP2TextView)
                }
                3 -> {
                    tabTextViews[3] = findViewById<TextView>(R.id.maintab_p3_land)
                    tabLineViews[3] = findViewById<View>(R.id.maintab_p3_land_line)
                }
            }
            tabTextViews[i]?.setOnClickListener(this)
        }

        // Moves a visible qbcl panel to the landscape margin.
        updateQbclMargin()

        // Applies the saved selection to the newly bound views. If the new view still carries a
        // true tag from an earlier switch, selectTab treats it as selected and leaves it
        // unchanged.
        selectTab(currentIndex)

        // Any open menu is hidden without animation, since it belongs to the layout being swapped
        // out.
        hideAllMenuViews()
    }

    /**
     * Hides every menu part, both new-note buttons and the qbcl panel at once, with no animation.
     */
    fun hideAllMenuViews() {
        (findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).visibility = View.GONE
        hideViews(
                findCachedView(R.id.maintab_menu_container_left_parent),
                findCachedView(R.id.maintab_menu_container_parent),
                findCachedView(R.id.maintab_bg_gray),
                findCachedView(R.id.maintab_bg_gray_bottom),
                findCachedView(R.id.maintab_bg_gray_left),
                findCachedView(R.id.maintab_bg_gray_bottom_left),
                findCachedView(R.id.maintab_menu_new_note),
                findCachedView(R.id.maintab_menu_new_note_left),
                findCachedView(R.id.qbcl_container))
    }

    /**
     * Mirrors setLandscapeModel for the portrait views. It binds no underline views.
     */
    fun setPortraitModel(isShow: Boolean = true) {
        findViewById<RelativeLayout>(R.id.maintab_container).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = View.GONE
        // 获取当前选择状态
        var currentIndex = 0
        for (i in 0..3) {
            if (tabTextViews[i]?.tag != null && tabTextViews[i]?.tag as Boolean) {
                currentIndex = i
                break
            }
        }
        // 重新获取控件
        for (i in 0..3) {
            when (i) {
                0 -> {
                    tabTextViews[0] = findViewById<TextView>(R.id.maintab_p0)
                }
                1 -> {
                    tabTextViews[1] = findViewById<TextView>(R.id.maintab_p1)
                }
                2 -> {
                    val oldP2TextView = tabTextViews[2]
                    tabTextViews[2] = findViewById<TextView>(R.id.maintab_p2)
                    // swap text
                    swapP2Text(oldP2TextView)
                }
                3 -> {
                    tabTextViews[3] = findViewById<TextView>(R.id.maintab_p3)
                }
            }
            tabTextViews[i]?.setOnClickListener(this)
        }

        updateQbclMargin()

        // A fresh all-null array, so selectTab's underline updates do nothing in portrait.
        tabLineViews = arrayOfNulls(tabLineViews.size)

        selectTab(currentIndex)

        hideAllMenuViews()
    }

    /**
     * Carries the slot-2 label and top icon across an orientation switch, so a change made by
     * applyAccount is kept. It does nothing when there was no previous view.
     */
    private fun swapP2Text(oldtextView: TextView?) {
        if (oldtextView != null) {
            val oldText = oldtextView.text
            // Index 1 of compoundDrawables is the top drawable, the one the tab icons use.
            val oldDrawable = oldtextView.compoundDrawables[1]

            tabTextViews[p2Index]?.apply {
                text = oldText
                // Bounds are reset to the minimum size, because setCompoundDrawables draws with
                // whatever bounds are set.
                oldDrawable.setBounds(0, 0, oldDrawable.minimumWidth, oldDrawable.minimumHeight)
                setCompoundDrawables(null, oldDrawable, null, null)
            }
        }
    }

    /**
     * Each id is looked up with findViewById once, and later calls return the stored view.
     */
    fun findCachedView(id: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    /**
     * Every view that is not already gone gets the fade-out animation and is set to GONE at once.
     * removeGoneView only decides whether AnimationHelper.attachClearOnEnd is attached.
     */
    private fun fadeOutViews(views: Array<out View?>, removeGoneView: Boolean) {

        val size = views.size
        for (i in 0 until size) {
            val fadeOutView = views[i]
            if (fadeOutView != null && fadeOutView.visibility != View.GONE) {
                val alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_maintab)
                fadeOutView.startAnimation(alphaAnimation)
                fadeOutView.visibility = View.GONE
                if (removeGoneView) {
                    AnimationHelper.attachClearOnEnd(fadeOutView)
                }
            }
        }
    }

    /**
     * Unlike updateQbclMargin, this applies the margin whether or not the panel is visible, then
     * fades the panel in.
     */
    private fun updateMenuMargin() {
        qbclContainer?.apply {
            val reParams = layoutParams as RelativeLayout.LayoutParams
            val margin = if (ActivityTracker.isLandscape(context)) DimensionUtil.dpToPx(context, 50f) else 0
            reParams.setMargins(margin, 0, 0, 0)
            layoutParams = reParams
            fadeInViews(this)
        }
    }

    /**
     * Only containers that are visible play a slide-out. Both containers are then set to GONE, and
     * the backdrops fade out.
     */
    fun hideMenuContainers() {
        if ((findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout).visibility == View.VISIBLE) {
            (findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.slide_out_left_maintab)
            )
            AnimationHelper.attachClearOnEnd(findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout)
        }
        if ((findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).visibility == View.VISIBLE) {
            (findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab)
            )
            AnimationHelper.attachClearOnEnd(findCachedView(R.id.maintab_menu_container_parent) as LinearLayout)
        }

        (findCachedView(R.id.maintab_menu_container_left_parent) as LinearLayout).visibility = View.GONE
        (findCachedView(R.id.maintab_menu_container_parent) as LinearLayout).visibility = View.GONE
        hideViews(
                findCachedView(R.id.maintab_menu_container_left_parent),
                findCachedView(R.id.maintab_menu_container_parent)
        )

        // The top backdrops fade out without attachClearOnEnd. The listeners below need their
        // animations to exist when they run.
        fadeOutViews(
                arrayOf(
                        findCachedView(R.id.maintab_bg_gray),
                        findCachedView(R.id.maintab_bg_gray_left)),
                false
        )

        fadeOutViews(
                arrayOf(findCachedView(R.id.maintab_bg_gray_bottom),
                        findCachedView(R.id.maintab_bg_gray_bottom_left)),
                true
        )

        // When the fade-out just started on the gray backdrop ends, the portrait new-note button
        // is hidden and the animation is cleared. There is no listener if the backdrop had no
        // animation.
        findCachedView(R.id.maintab_bg_gray).animation?.apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit
                override fun onAnimationRepeat(animation: Animation?) = Unit
                override fun onAnimationEnd(animation: Animation?) {
                    (findCachedView(R.id.maintab_menu_new_note) as ImageView).visibility = View.GONE
                    findCachedView(R.id.maintab_bg_gray).clearAnimation()
                }
            })
        }

        // Same for the left backdrop: the landscape new-note button is hidden when its fade-out
        // ends.
        findCachedView(R.id.maintab_bg_gray_left).animation?.apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit
                override fun onAnimationRepeat(animation: Animation?) = Unit
                override fun onAnimationEnd(animation: Animation?) {
                    (findCachedView(R.id.maintab_menu_new_note_left) as ImageView).visibility = View.GONE
                    findCachedView(R.id.maintab_bg_gray_left).clearAnimation()
                }
            })
        }
    }

}
