/*
 * Builds the home screen header: a greeting with a tier badge, an avatar, a promotion icon and two
 * navigation cards shown in one of two grids. Each constructor inflates the layout, routes clicks
 * on eight child views to onClick and calls setCardLP. setCardLP sizes the cards and then calls
 * refresh, which reads the account type, profile, new-user discount and remote config to decide
 * what is visible. cardWidth, written by setCardLP, is read back by updateGridVisibility, and
 * tierDeepLink, written by refresh, is read when the promotion icon is clicked.
 */
package com.obnevio.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import deeplink.DeepLinkHandler
import account2.ServiceLevel
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.phone.AccountIntentFactory
import com.evernote.util.ScreenUtil
import com.evernote.util.ServiceLocator
import app.user.ProfileManager
import com.obnevio.main.activity.MainActivity
import com.obnevio.scannable.R
import app.scan.dpToPx
import com.obnevio.scannable.util.ext.windowManager
import com.obnevio.space.VelviTraActivity
import com.obnevio.task.TaskActivity
import app.screen.ScreenLayout
import lib.common.discount.newuser.banner.NewUserDiscountManager
import com.evernote.util.ActivityTracker
import app.common.support.AccountTypeResolver.AccountType
import solvavan.ClickThrottle
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("SetTextI18n")
class HomeHeaderView : RelativeLayout, View.OnClickListener {
    private val tag: String = HomeHeaderView::class.java.simpleName

    /**
     * Card width in pixels, set only by setCardLP; it stays 0 until that runs, and
     * updateGridVisibility uses it to pick a grid.
     */
    private var cardWidth: Int = 0
    /**
     * Target for the promotion icon, taken from the config "url" field in refresh; when the config
     * is empty or fails to parse, the previous value is kept.
     */
    private var tierDeepLink: String? = null

    /**
     * Created lazily on the first lookup, so it can be used during construction.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // Because the Elvis operator treats a stored null as missing, a view that was not found is
        // looked up again on every call.
        return cache[viewId] ?: findViewById<View>(viewId).also { cache[viewId] = it }
    }

    constructor(context: Context) : super(context) {
        // Inflation has to come first: setCardLP dereferences the card views with !!, so finding
        // them before they are attached would throw.
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_view, this, true)
        arrayOf(this.findCachedView(R.id.icon_home_header_tire),
                this.findCachedView(R.id.icon_home_header_ocr),
                this.findCachedView(R.id.home_header_view_avatar),
                this.findCachedView(R.id.home_header_view_name),
                this.findCachedView(R.id.home_header_view_velvitra),
                this.findCachedView(R.id.home_header_view_task),
                this.findCachedView(R.id.home_header_view_velvitra_land),
                this.findCachedView(R.id.home_header_view_task_land))
                .forEach { it?.setOnClickListener(this) }

        // This also ends in refresh(), so a newly built header already shows the current account
        // state.
        setCardLP()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_view, this, true)
        arrayOf(this.findCachedView(R.id.icon_home_header_tire),
                this.findCachedView(R.id.icon_home_header_ocr),
                this.findCachedView(R.id.home_header_view_avatar),
                this.findCachedView(R.id.home_header_view_name),
                this.findCachedView(R.id.home_header_view_velvitra),
                this.findCachedView(R.id.home_header_view_task),
                this.findCachedView(R.id.home_header_view_velvitra_land),
                this.findCachedView(R.id.home_header_view_task_land))
                .forEach { it?.setOnClickListener(this) }

        setCardLP()
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_view, this, true)

        arrayOf(this.findCachedView(R.id.icon_home_header_tire),
                this.findCachedView(R.id.icon_home_header_ocr),
                this.findCachedView(R.id.home_header_view_avatar),
                this.findCachedView(R.id.home_header_view_name),
                this.findCachedView(R.id.home_header_view_velvitra),
                this.findCachedView(R.id.home_header_view_task),
                this.findCachedView(R.id.home_header_view_velvitra_land),
                this.findCachedView(R.id.home_header_view_task_land))
                .forEach { it?.setOnClickListener(this) }

        setCardLP()
    }


    /**
     * The width comes from the shorter screen side in portrait, or a fixed 360dp in landscape. It
     * is scaled, capped, and then applied with a height ratio to all four card views in both
     * grids.
     */
    fun setCardLP() {
        if (ActivityTracker.isLandscape(getContext())) {
            cardWidth = getContext().dpToPx(360)
        } else {
            // Width and height of the default display are read in pixels, so the shorter side is
            // used whatever the current rotation.
            val metrics = getContext().windowManager.defaultDisplay
            if (metrics.width > metrics.height) {
                cardWidth = metrics.height
            } else {
                cardWidth = metrics.width
            }
        }

        // a card takes 10/46 of the shorter screen side, at most 94dp
        cardWidth = cardWidth * 10 / 46
        // Example: a 1080 px shorter side gives 10800 / 46 = 234 with integer division, and if
        // 94dp is 282 px, 234 is kept.
        if (cardWidth > getContext().dpToPx(94)) {
            cardWidth = getContext().dpToPx(94)
        }

        // Height keeps a 92:82 ratio, so a 234 px card becomes 21528 / 82 = 262 px after
        // truncation.
        val card_height_real = cardWidth * 92 / 82
        arrayOf(this.findCachedView(R.id.home_header_view_velvitra),
                this.findCachedView(R.id.home_header_view_task),
                this.findCachedView(R.id.home_header_view_velvitra_land),
                this.findCachedView(R.id.home_header_view_task_land)).forEach {
            // Only the existing layoutParams object is changed in place; no new params are
            // assigned.
            it!!.layoutParams.apply {
                width = cardWidth
                height = card_height_real
            }
        }
        // Runs after the sizes are set, because refresh reaches updateGridVisibility, which
        // depends on cardWidth.
        refresh()
    }


    /**
     * The argument is a View visibility constant applied to whichever grid is chosen; the other
     * grid is always set GONE, so passing GONE hides both.
     */
    private fun updateGridVisibility(view: Int) {
        // Screens that are not large by any of these checks always use the portrait grid.
        if (!ScreenLayout.isLargeScreen(getContext()) && !(ScreenUtil.isLargeScreenLayout() || ScreenUtil.isTablet())) {
            this.findCachedView(R.id.home_header_grid)?.visibility = view
            this.findCachedView(R.id.home_header_grid_land)?.visibility = View.GONE
            return
        }
        if (ActivityTracker.isLandscape(getContext()) && getContext() is MainActivity) {
            (getContext() as? MainActivity)?.let {
                // In landscape, when the main activity's home fragment has a current child
                // fragment, the portrait grid is used.
                if (it.getHomeFragment().getCurrentFragment() != null) {
                    this.findCachedView(R.id.home_header_grid)?.visibility = view
                    this.findCachedView(R.id.home_header_grid_land)?.visibility = View.GONE
                    return
                }
            }
        }

        // Six cards plus 20dp are compared with the display height. Example: 6 × 234 + 60 = 1464
        // px is more than a 1080 px landscape height, so the landscape grid is shown.
        val width = (cardWidth * 6) + (getContext().dpToPx(20))
        val dm = getContext().windowManager.defaultDisplay
        if (width > dm.height) {
            this.findCachedView(R.id.home_header_grid)?.visibility = View.GONE
            this.findCachedView(R.id.home_header_grid_land)?.visibility = view
        } else {
            this.findCachedView(R.id.home_header_grid)?.visibility = view
            this.findCachedView(R.id.home_header_grid_land)?.visibility = View.GONE
        }
    }

    private fun openProfile() {
        // A logged-in profile opens the user's own home page with id 0; otherwise the account
        // settings screen is opened.
        if (ProfileManager.isLoggedInUser()) {
            Tracker.trackEventWithFields("redesign", "homepage", "profile_click", null)
            HomePageActivity.startWithUserId(getContext(), 0)
        } else {
            val intent = Intent(getContext(), EvernotePreferenceActivity::class.java)
            // This extra is the standard PreferenceActivity key for opening a settings screen
            // straight at the named fragment.
            intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.getName())
            ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.defaultAccount())
            // An instance already on the stack is brought to the top, closing those above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            getContext().startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        // Closely repeated taps are dropped before any view is matched.
        if (ClickThrottle.isDoubleClick()) {
            return
        }
        v?.let {
            when (it.id) {
                R.id.icon_home_header_tire -> {
                    var isFromPromotion = false
                    // A current new-user discount with a promotion code takes priority over
                    // tierDeepLink. Within this block, it refers to the discount and not the
                    // clicked view.
                    NewUserDiscountManager.currentDiscount()?.let {
                        if (!TextUtils.isEmpty(it.promotionCode)) {
                            // Only the exact value "premium" maps to PREMIUM; any other value,
                            // including null, falls back to PRO.
                            val targetAccountType = when (it.targetAccountType) {
                                "premium" -> ServiceLevel.PREMIUM
                                else -> ServiceLevel.PRO
                            }
                            isFromPromotion = true
                            startPromotionActivity(it.promotionCode, targetAccountType)
                            Tracker.trackEventWithFields("new_user_discount_banner", "click_new_user_discount_banner", " ", null)
                        }
                    }
                    // The discount path returns here, so "flash_click" is only tracked for the
                    // deep-link and generic upgrade paths.
                    if (isFromPromotion) return
                    if (TextUtils.isEmpty(tierDeepLink)) {
                        // Passing an empty code makes startPromotionActivity use its default
                        // source label and no target product.
                        startPromotionActivity("", null)
                    } else {
                        val intent: Intent
                        if (DeepLinkHandler.isCommLink(tierDeepLink)) {
                            // A link that DeepLinkHandler recognises is resolved against the
                            // active account; any other link is opened as a web page in a new
                            // task.
                            intent = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().activeOrDefault, getContext(), tierDeepLink!!)!!
                        } else {
                            intent = WebActivity.createWebActivityIntent(getContext(), Uri.parse(tierDeepLink))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        getContext().startActivity(intent)
                    }
                    Tracker.trackEventWithFields("redesign", "homepage", "flash_click", null)
                }
                R.id.icon_home_header_ocr -> {
                    Tracker.trackEventWithFields("redesign", "homepage", "ocr_click", null)

                }
                // Tapping the avatar or the name opens the same profile target.
                R.id.home_header_view_avatar -> {
                    openProfile()
                }
                R.id.home_header_view_name -> {
                    openProfile()
                }
                // The portrait and landscape versions of each card are handled by one branch, so
                // both grids behave the same.
                R.id.home_header_view_task, R.id.home_header_view_task_land -> {
                    getContext().startActivity(Intent(getContext(), TaskActivity::class.java))
                    Tracker.trackEventWithFields("redesign", "homepage", "task_click", null)
                }
                R.id.home_header_view_velvitra, R.id.home_header_view_velvitra_land -> {
                    getContext().startActivity(Intent(getContext(), VelviTraActivity::class.java))
                    Tracker.trackEventWithFields("redesign", "homepage", "space_click", null)
                }
                else -> {
                }
            }
        }
    }

    fun setAvatar() {
        // The logged-in profile's avatar is preferred; if it is empty, the active account's avatar
        // is used instead.
        var url: String? = null
        if (ProfileManager.isLoggedInUser()) {
            url = ProfileManager.getInstance().avatarUrl
        } else {
            url = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().avatarUrl
        }

        if (TextUtils.isEmpty(url)) {
            url = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().avatarUrl
        }
        // The cast assumes this id is always an AvatarImageView in the inflated layout.
        this.findCachedView(R.id.home_header_view_avatar)?.run {
            (this as AvatarImageView).loadUrl(url)
        }

    }

    private fun startPromotionActivity(promotionCode: String?, targetProduct: ServiceLevel?) {
        // The upgrade event is tracked before the upgrade screen opens, whichever source label is
        // used.
        Tracker.trackEventWithValue("internal_android_option", "NoteListFragment", "upgrade", 0)
        // An empty or null code is replaced by a fixed source label, so the upgrade intent always
        // gets a non-empty "from".
        val from = if (TextUtils.isEmpty(promotionCode)) {
            "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"
        } else {
            promotionCode
        }
        getContext().startActivity(AccountIntentFactory.createUpgradeIntent(ServiceLocator.defaultAccount(), ServiceLocator.visibility().isActive, targetProduct, from))
    }

    // business account, personal account next to a business one, or plain personal / EN account
    private fun currentAccountType(): AccountType {
        // The checks run in order: the active account first, then any business account on the
        // device, then the active account's own business flag.
        if (ServiceLocator.accountManager().activeOrDefault.isBusiness) {
            return AccountType.BUSINESS_BUSINESS
        }
        var hasBusinessAccount = false
        // The loop does not stop early; it only records whether at least one account is business.
        for (account in ServiceLocator.accountManager().allAccounts) {
            if (account.isBusiness) {
                hasBusinessAccount = true
            }
        }
        if (hasBusinessAccount) {
            return AccountType.BUSINESS_PERSIONAL
        }
        return if (ServiceLocator.accountManager().activeOrDefault.getAccountInfo().isBusinessUser()) AccountType.EN else AccountType.PERSIONAL
    }


    /**
     * Sets the greeting, the tier badge, grid and business avatar visibility, the avatar image and
     * the promotion icon from the current account state. setCardLP calls it, and it can be called
     * again to show changes.
     */
    fun refresh() {
        val nameView = this.findCachedView(R.id.home_header_view_name)
        nameView?.run {
            var user = ProfileManager.getInstance()
            (this as TextView).text = "Hi ${user.nickname}"
        }
        var accountType: AccountType = currentAccountType()
        // Personal and EN accounts share the badge logic; the two business types clear the badge
        // instead.
        if (accountType == AccountType.PERSIONAL || accountType == AccountType.EN) {
            updateGridVisibility(View.VISIBLE)
            val user = ServiceLocator.defaultAccount().getAccountInfo()
            val serviceLevel = user.serviceLevel
            // Badges are chosen by enum position: ordinals 0, 1, 2 and 4 have icons, and any other
            // ordinal leaves the name's current drawable as it is.
            val icon = when (serviceLevel.ordinal) {
                0 -> R.drawable.ic_account_basic
                1 -> R.drawable.ic_account_plus
                2 -> R.drawable.ic_account_premium
                4 -> R.drawable.ic_account_pro
                else -> null
            }
            icon?.let {
                val drawable = resources.getDrawable(it, null)
                // setCompoundDrawables needs bounds set beforehand, so the drawable's minimum size
                // is used.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (this.findCachedView(R.id.home_header_view_name) as TextView).setCompoundDrawables(null, null, drawable, null)
                this.findCachedView(R.id.home_header_view_name)?.visibility = View.VISIBLE
            }
            this.findCachedView(R.id.home_header_view_avatar_business)?.visibility = View.GONE
            // EN accounts then hide both the grid and the OCR icon; personal accounts show them.
            val accountType = currentAccountType()
            if (accountType == AccountType.EN) {
                updateGridVisibility(View.GONE)
                this.findCachedView(R.id.icon_home_header_ocr)?.visibility = View.GONE
            } else {
                updateGridVisibility(View.VISIBLE)
                this.findCachedView(R.id.icon_home_header_ocr)?.visibility = View.VISIBLE
            }
        } else if (currentAccountType() == AccountType.BUSINESS_BUSINESS) {
            (this.findCachedView(R.id.home_header_view_name) as TextView).setCompoundDrawables(null, null, null, null)
            // A business active account hides the grid and shows the business avatar badge.
            updateGridVisibility(View.GONE)
            this.findCachedView(R.id.home_header_view_avatar_business)?.visibility = View.VISIBLE
            this.findCachedView(R.id.icon_home_header_ocr)?.visibility = View.VISIBLE
        } else if (currentAccountType() == AccountType.BUSINESS_PERSIONAL) {
            (this.findCachedView(R.id.home_header_view_name) as TextView).setCompoundDrawables(null, null, null, null)
            updateGridVisibility(View.VISIBLE)
            this.findCachedView(R.id.home_header_view_avatar_business)?.visibility = View.GONE
            this.findCachedView(R.id.icon_home_header_ocr)?.visibility = View.VISIBLE
        }
        setAvatar()


        // An active new-user discount decides the promotion icon; otherwise the remote config and
        // the account state decide it.
        if (NewUserDiscountManager.isDiscountActive()) {
            NewUserDiscountManager.showDiscountIcon(findCachedView(R.id.icon_home_header_tire) as ImageView)
        } else {
            (findCachedView(R.id.icon_home_header_tire) as ImageView?)?.let {
                var isPromotionShown = false
                val account = ServiceLocator.accountManager().activeOrDefault
                val recommendProduct = account.getAccountInfo().currentSku
                // An empty default means that with no config entry, the icon only stays visible if
                // the account checks below allow it.
                val configStr = ConfigManager.getInstance().getValue("home_promotion_for_eight_years", "")
                if (!TextUtils.isEmpty(configStr)) {
                    try {
                        it.visibility = View.VISIBLE
                        val configJson = JSONObject(configStr)
                        // The image is read from icon → "3x" → "light"; a missing level gives
                        // null, and that is passed to Glide as it is.
                        val icon = configJson.optJSONObject("icon")?.optJSONObject("3x")?.optString("light")
                        val url = configJson.optString("url")
                        tierDeepLink = url
                        Glide.with(it).load(icon).into(it)
                        // The height is fixed at 40dp only when the config parses, since this runs
                        // after the JSON is read.
                        it.layoutParams.height = AccountIntentFactory.convertDpToPx(getContext(), 40f)
                        isPromotionShown = true
                    } catch (e: JSONException) {
                        // On a parse failure, isPromotionShown stays false, although the icon was
                        // already made visible above.
                        e.printStackTrace()
                    }

                }

                // Because && binds tighter than ||, the icon is hidden when there is an active
                // trial, or a business user, or an upgrade with an empty config and either no
                // active subscription or auto-renewal of a SKU ending in "year". With a non-empty
                // but broken config, only the trial and business checks can hide it.
                if (!isPromotionShown &&
                        (account.getAccountInfo().hasActiveTrial()
                                || account.getAccountInfo().isBusinessUser()
                                || account.getAccountInfo().isUpgraded()
                                && (!account.getAccountInfo().hasActiveSubscription()
                                        || account.getAccountInfo().isAutoRenewing() && !TextUtils.isEmpty(recommendProduct) && recommendProduct!!.endsWith("year"))
                                && TextUtils.isEmpty(configStr))) {
                    // Example: an upgraded, auto-renewing account whose SKU ends in "year", with
                    // no promotion config, reaches this line and loses the icon.
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                }

            }
        }

    }

}
