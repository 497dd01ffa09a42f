/*
 * Builds the account page: avatar, name, storage usage, account type, account-switch rows, an
 * optional ad block, app version, unread-message badge and sync status, and turns taps on these
 * views into navigation or actions. onViewCreated wires one shared click listener and a scroll
 * listener that fades a toolbar in, while onResume reloads all displayed data each time the page
 * returns. Slow work, such as the home page request, the file check, the update check and the end
 * of a manual sync, answers through small nested callback classes that hold the fragment. Those
 * callbacks check the fragment's view, or are disposed in onDestroyView, before they touch any
 * views. The one state kept across calls is the sync-event subscription in syncDisposable.
 */
package com.obnevio.mine.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import app.config.AppConfig
import com.evernote.client.Account2
import com.evernote.client.MessagesModule
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import com.evernote.task.sync.TaskSyncService
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.phone.AccountIntentFactory
import com.evernote.ui.widget.RoundedFrameLayout
import com.evernote.util.DrawableUtils
import com.evernote.util.MemoryUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StorageUtils
import com.evernote.util.ToastUtils
import app.update.UpdateChecker
import com.obnevio.base.BaseFragment
import com.obnevio.check.FileChecker
import app.user.ProfileManager
import http.HttpClient
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.ad.AdInfo
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.mine.view.FixedYCropXImageView
import com.obnevio.scannable.R
import com.obnevio.settings.SettingsLauncher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * 我的fragment
 */
class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the subscription to the end of a manual sync started from this page; it is replaced on
     * each sync tap and cleared when the view goes away.
     */
    private var syncDisposable: Disposable? = null

    /**
     * The subscription is disposed before the view is torn down because its callbacks call
     * updateSyncStatus, which uses requireView and would throw IllegalStateException once the view
     * is gone.
     */
    override fun onDestroyView() {
        syncDisposable?.dispose()
        syncDisposable = null
        super.onDestroyView()
    }
    /**
     * One listener is shared by every tappable view registered in onViewCreated, and it dispatches
     * on the view id; several views in the profile header all lead to the same account info
     * screen. An id that is not listed here does nothing, so a new view needs both a registration
     * and a branch.
     */
    private val clickListener = View.OnClickListener { it ->
        when (it.id) {
            R.id.mine_user_avatar,
            R.id.mine_user_name,
            R.id.mine_user_start_time,
            R.id.mine_area_account_info,
            R.id.mine_account_type ->
                openAccountInfo()
            R.id.mine_yx_homepage -> openYxHomepage()
            R.id.mine_msg_container -> openMessages()
            R.id.mine_btn_account_upgrade -> openUpgrade()
            R.id.mine_activities -> openPromotions()
            R.id.mine_settings -> openSettings()
            R.id.mine_help -> openHelp()
            R.id.mine_about -> openAbout()
            R.id.mine_update_check_layout -> checkForUpdate()
            R.id.mine_area_sync -> startManualSync2()
        }
    }

    /**
     * The page name is empty, so anything keyed by page name in BaseFragment gets an empty string
     * for this screen.
     */
    override fun getPageName(): String {
        return ""
    }

    /**
     * The base implementation is still called, but its result is discarded in favour of the
     * inflated layout; attachToRoot is false because the fragment framework adds the returned view
     * to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Runs once per created view, so listeners are attached again whenever the view is recreated,
     * and data loading is left to onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // The right arrow drawable is tinted with the homepage link colour before it is set as the
        // link's end drawable.
        val drawableEdit = resources.getDrawable(R.drawable.redesign_vd_arrow_right).apply {
            DrawableUtils.applyColorFilter(this, resources.getColor(R.color.redesign_yx_homepage_color), true)
        }
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEdit, null)

        // Every id registered here has a branch in clickListener; both lists must be kept in step.
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_user_name).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_user_start_time).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_info).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_activities).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_settings).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_help).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_about).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_sync).setOnClickListener(clickListener)
    }

    /**
     * The toolbar starts hidden, untitled and fully transparent, and the scroll listener below
     * reveals it as the header scrolls away.
     */
    private fun setupToolbar() {
        val tb = requireView().findViewById<View>(R.id.mine_toolbar) as Toolbar
        setToolbar(tb)
        toolbar.visibility = View.GONE
        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
        toolbar.alpha = 0.0f

        // Scroll progress is measured relative to the user name's y position. For example, with
        // the name at y = 200 and scrollY = 120, alpha is 0.6: the toolbar becomes visible with
        // opacity (0.6 − 0.5) × 3 = 0.3, and the message icon and badge switch to their black
        // variants. At scrollY = 168, alpha is 0.84 and the account's display name appears as the
        // title; the opacity (0.34 × 3 = 1.02) is clamped to 1.
        requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view).setOnScrollChangeListener { _,
                                                                                                        _,
                                                                                                        scrollY,
                                                                                                        _,
                                                                                                        _ ->
            val alpha = scrollY * 1.0f / requireView().findViewById<TextView>(R.id.mine_user_name).y
            // Below one half, opacity is not touched here, but the toolbar is hidden by the
            // visibility line below, so a leftover opacity value does not show.
            if (alpha > 0.5f) {
                val ua = (alpha - 0.5f) * 3
                toolbar.alpha = if (ua > 1.0f) 1.0f else ua
                toolbar.title = ""
            }
            toolbar.visibility = if (alpha > 0.5f) View.VISIBLE else View.GONE

            // The black icon and badge background from 0.6 upward are for use over the now visible
            // toolbar; below that the white ones show over the header image.
            if (alpha >= 0.6f) {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon).setImageResource(R.drawable.redesign_vd_mine_message_black)
                requireView().findViewById<TextView>(R.id.mine_msg_count).setBackgroundResource(R.drawable.redesign_bg_circle_black)
            } else {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon).setImageResource(R.drawable.redesign_vd_mine_message_white)
                requireView().findViewById<TextView>(R.id.mine_msg_count).setBackgroundResource(R.drawable.redesign_bg_circle_white)
            }

            // 显示标题文字
            if (alpha >= 0.84f) {
                toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().displayName
            } else {
                toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
            }
        }
    }

    /**
     * Everything on the page is rebuilt on each resume, so changes made on other screens, such as
     * account, profile, storage or config, show when the user returns.
     */
    override fun onResume() {
        super.onResume()

        updateProfile()

        // The account's creation date is formatted with a pattern taken from a string resource in
        // the default locale, then placed into the start-use text.
        requireView().findViewById<TextView>(R.id.mine_user_start_time).text = getString(R.string.redesign_mine_start_use_time,
                SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(account.getAccountInfo().accountCreatedDate))

        // A business account counts its business upload size; all other accounts use the plain
        // uploaded amount, and both are measured against the same upload limit.
        val uploadedSize = if (account.isBusiness) account.getAccountInfo().businessUploadedSize() else account.getAccountInfo().uploaded
        val uploadMax = account.getAccountInfo().uploadLimit
        val usage = StorageUtils.usagePercent(uploadedSize, uploadMax)
        val totalSize = MemoryUtils.formatBytes(uploadMax)
        val remainSize = MemoryUtils.formatBytes(uploadMax - uploadedSize)
        val part1 = mActivity.resources.getString(R.string.redesign_mine_remain_summary, remainSize)
        val part2 = getString(R.string.redesign_mine_remain_summary_prefix)

        // The remaining-space text mixes two text sizes: the larger size for the amounts and the
        // smaller size for the separating prefix.
        val titleSize = mActivity.resources.getDimensionPixelSize(R.dimen.size_15_sp)
        val descSize = mActivity.resources.getDimensionPixelSize(R.dimen.size_12_sp)
        // Example: if part1 has 20 characters and the prefix starts at index 4 with length 3, then
        // 0–4 and 7–20 get the large size, 4–7 gets the small size, and all 20 characters get the
        // dark gray colour. If the prefix is not found, part1 keeps no spans at all.
        val disPart1 = SpannableString(part1)
        val index = part1.indexOf(part2)
        if (index > -1) {
            disPart1.setSpan(AbsoluteSizeSpan(titleSize), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            disPart1.setSpan(AbsoluteSizeSpan(descSize), index, index + part2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            disPart1.setSpan(
                    AbsoluteSizeSpan(titleSize), index + part2.length, part1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            disPart1.setSpan(ForegroundColorSpan(mActivity.resources.getColor(R.color.gray_33)), 0, part1.length, 0)
        }
        // The total part is always shown in the smaller size and gray after " / ", so it reads as
        // the remaining space over the total.
        val disPart2 = SpannableString(" / " + totalSize)
        disPart2.setSpan(
                ForegroundColorSpan(mActivity.resources.getColor(R.color.redesign_color_gray)),
                0,
                disPart2.length,
                0)
        disPart2.setSpan(AbsoluteSizeSpan(descSize), 0, disPart2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.mine_account_remain_space).text = TextUtils.concat(disPart1, "", disPart2)
        // The usage figure from StorageUtils.usagePercent is put into the format resource with
        // String.format.
        requireView().findViewById<TextView>(R.id.mine_account_usage_desc).text =
                String.format(mActivity.resources.getString(R.string.redesign_mine_usage_desc), usage)

        // The home page is fetched only for a logged-in profile with the discovery feed enabled in
        // config and no stored background. In all other cases the stored background URL, empty or
        // not, goes straight to updateBackground.
        val userBackgroundUrl = ProfileManager.getInstance().backgroundUrl
        if (ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue("discovery_feed_visible", false)
                && TextUtils.isEmpty(userBackgroundUrl)) {
            // The request carries the account's auth token as a header and asks for a page size of
            // 10 for the account's own user id. The answer is handled by FolderItemListener.
            val homepageUrl = account.getAccountInfo().serverUrl + "/third/discovery/client/restful/public/blog-user/homepage"
            HttpClient.getInstance().get().apply {
                url(homepageUrl)
                header("auth", account.getAccountInfo().authToken)
                param("notePageSize", 10.toString())
                param("userId", account.id.toString())
            }.execute(FolderItemListener(this))
        } else {
            updateBackground(userBackgroundUrl)
        }

        // refreshAccountViews loads the avatar a second time after updateProfile; both read the
        // same sources, so the result is the same.
        refreshAccountViews()
        // The upgrade button shows only when the account info reports that an upgrade is possible.
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).visibility = if (account.getAccountInfo().canUpgrade()) View.VISIBLE else View.GONE

        updateSyncStatus()

        // ad data
        val accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo()
        // Only paying users can get an ad, and its content comes from a JSON config string. AdInfo
        // is created only after the JSON parses, so a malformed string leaves adInfo null and the
        // area hidden. optString gives an empty string for a missing key.
        var adInfo: AdInfo? = null
        if (accountInfo.isPayingUser) {
            val adStr = ConfigManager.getInstance().getValue("personal_center_ad_info", "")
            if (!TextUtils.isEmpty(adStr)) {
                try {
                    val jsonObj = JSONObject(adStr)
                    adInfo = AdInfo()
                    adInfo!!.imageUrl = jsonObj.optString("imgUrl")
                    adInfo!!.purchaseUrl = jsonObj.optString("purchaseUrl")
                    adInfo!!.backgroundColor = jsonObj.optString("backgroundColor")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Without ad info, or with an empty image URL, the ad area is hidden.
        if (adInfo == null) {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
        } else {
            if (TextUtils.isEmpty(adInfo.imageUrl)) {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.VISIBLE
                val adImageView = requireView().findViewById<FixedYCropXImageView>(R.id.mine_area_ad_image)
                // The same default image is used while loading and when loading fails.
                val adOptions = RequestOptions()
                        .placeholder(R.drawable.vd_album_default)
                        .error(R.drawable.vd_album_default)
                Glide.with(adImageView)
                        .asDrawable()
                        .load(adInfo.imageUrl ?: "")
                        .apply(adOptions)
                        .into(adImageView)

                // An empty colour falls back to a fixed default string before parsing.
                var color = adInfo.backgroundColor
                if (TextUtils.isEmpty(color)) {
                    color = "#1A00B548"
                }
                var cc = 0
                try {
                    // Accepted colour forms are "#…" and "0x…", with "0x" rewritten to "#", so
                    // "0x80FF0000" is parsed as "#80FF0000". Any other form uses the green
                    // resource colour. Color.parseColor throws IllegalArgumentException for
                    // strings it cannot read, and the catch below falls back to the same green.
                    cc = if (color!![0] == '#') {
                        Color.parseColor(color)
                    } else if (color.startsWith("0x")) {
                        Color.parseColor(color.replace("0x", "#"))
                    } else {
                        resources.getColor(R.color.redesign_color_green_alpha_10)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    cc = resources.getColor(R.color.redesign_color_green_alpha_10)
                }

                requireView().findViewById<RoundedFrameLayout>(R.id.mine_area_ad_image_bg).setBackgroundColor(cc)
            }
            // The click listener is attached whenever ad info exists, even in the branch where the
            // area is hidden because the image URL is empty.
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).setOnClickListener(
                    PreviewClickListener(this, adInfo))
        }

        updateVersionText()

        // The check's unread count arrives in FileCheckListener, which updates the message badge.
        FileChecker.check(FileCheckListener(this))
    }

    /**
     * The stored profile's avatar and name.
     */
    private fun updateProfile() {
        // Also refreshes the business badge on the avatar as part of updateAvatar.
        updateAvatar()
        // 设置名字
        requireView().findViewById<TextView>(R.id.mine_user_name).text = ProfileManager.getInstance().nickname
    }

    /**
     * 更新头像信息
     */
    private fun updateAvatar() {
        // A logged-in profile's avatar is preferred; if it is empty, or the user is not logged in,
        // the active account's avatar URL is loaded instead.
        val avatarView = requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)
        val discoveryAvatar = if (ProfileManager.isLoggedInUser()) {
            ProfileManager.getInstance().avatarUrl
        } else {
            ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().avatarUrl
        }
        if (TextUtils.isEmpty(discoveryAvatar)) {
            avatarView.loadUrl(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().avatarUrl)
        } else {
            avatarView.loadUrl(discoveryAvatar)
        }
        // The business badge shows only when the account is a business user and this fragment's
        // account is the business one.
        requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge).visibility =
                if (account.getAccountInfo().isBusinessUser && account.isBusiness) View.VISIBLE else View.GONE
    }

    /**
     * The label is the package version name plus at most one build suffix, checked in order CI,
     * Dev, Beta. CI and Beta builds also get "<revision text/git hash>" appended. For example, a
     * beta build shows the version name, " Beta", and then that bracketed part.
     */
    private fun updateVersionText() {
        var ret = ""
        try {
            val pkgInfo =
                    mActivity.packageManager.getPackageInfo(mActivity.packageName, 0)
            ret = pkgInfo.versionName
            val f = ServiceLocator.features()
            if (f.isCiBuild) {
                ret += " CI"
            } else if (f.isDevBuild) {
                ret += " Dev"
            } else if (f.isBeta) {
                ret += " Beta"
            }

            if (f.isCiBuild || f.isBeta) {
                val buildProperties = AppConfig.getInstance(Evernote.getAppContext())
                val buildName = mActivity.resources.getString(
                        R.string.build,
                        buildProperties.getReleasePropertyFromSet(AppConfig.PropertySource.BUILD, AppConfig.ReleaseProperty.REVISION)
                )
                ret += " <$buildName/${buildProperties.getReleasePropertyFromSet(AppConfig.PropertySource.BUILD, AppConfig.ReleaseProperty.GIT_HASH)}>"
            }
        } catch (e: Exception) {
            // If any step throws, the text built so far, possibly empty, is still placed into the
            // version label below.
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.mine_current_version).text =
                mActivity.resources.getString(R.string.version_number, ret)
    }

    /**
     * Hides the manual-sync spinner and shows the status message stored on the account; it is used
     * both on resume and when a manual sync ends or its event stream fails.
     */
    private fun updateSyncStatus() {
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text = account.getAccountInfo().syncStatus.statusMsg
    }

    /**
     * 刷新账号信息
     */
    private fun refreshAccountViews() {
        // Account ordinal 2 shows the email instead of the premium label for a business user whose
        // current account is the business one.
        updateAvatar()
        // 账户等级序号：0 basic、1 plus、2 premium、3 business、4 pro
        requireView().findViewById<TextView>(R.id.mine_account_type).text = when (account.getAccountInfo().serviceLevel.ordinal) {
            0 -> getString(R.string.redesign_account_basic)
            1 -> getString(R.string.redesign_account_plus)
            2 -> if (account.getAccountInfo()
                            .isBusinessUser && account.isBusiness) {
                account.getAccountInfo().email
            } else {
                getString(R.string.redesign_account_premium)
            }
            3 -> getString(R.string.redesign_account_business)
            4 -> getString(R.string.redesign_account_pro)
            else -> getString(R.string.redesign_account_basic)
        }

        // The icon is chosen from ServiceLocator.defaultAccount(), while the label above uses this
        // fragment's account.
        val accountType = ServiceLocator.defaultAccount().getAccountInfo()

        // Only ordinals 0, 1, 2 and 4 have an icon; for the others drawableId is null and the
        // compound drawables of the type label are left as they were.
        val drawableId: Int? = when (accountType.serviceLevel.ordinal) {
            0 -> {
                R.drawable.ic_account_basic
            }
            1 -> {
                R.drawable.ic_account_plus
            }
            2 -> {
                R.drawable.ic_account_premium
            }
            4 -> {
                R.drawable.ic_account_pro
            }
            else -> {
                null
            }
        }

        if (drawableId != null) {
            var leftDrawable: Drawable? = null
            val rightDrawable = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
            // A business user in the business account gets no left icon, only the right arrow.
            if (!(account.getAccountInfo().isBusinessUser && account.isBusiness)) {
                leftDrawable = resources.getDrawable(drawableId, null)
                leftDrawable.setBounds(0, 0, leftDrawable.minimumWidth, leftDrawable.minimumHeight)
            }
            requireView().findViewById<TextView>(R.id.mine_account_type).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null)
        }

        // multi accounts
        if (account.getAccountInfo().isBusinessUser) {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.VISIBLE
            val businessAccView = requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business)
            val personalAccView = requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal)

            businessAccView.setMName(account.getAccountInfo().displayName)
            personalAccView.setMName(account.getAccountInfo().displayName)
            businessAccView.setMAvatar("")
            personalAccView.setMAvatar("")
            businessAccView.setMEmail(account.getAccountInfo().email)
            personalAccView.setMEmail(account.getAccountInfo().personalEmail())
            businessAccView.setChecked(account.isBusiness)
            personalAccView.setChecked(account.isPersonal)

            businessAccView.setBusiness(true)
            personalAccView.setBusiness(false)

            businessAccView.refresh()
            personalAccView.refresh()

            // The index passed here tells NavigationClickListener which side the row stands for: 0
            // for personal, 1 for business.
            personalAccView.setOnClickListener(NavigationClickListener(0, this))
            businessAccView.setOnClickListener(NavigationClickListener(1, this))

        } else {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.GONE
        }

        // The homepage link uses the same login and config condition as the home page request in
        // onResume.
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).visibility =
                if (ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue(
                                "discovery_feed_visible",
                                false)) View.VISIBLE else View.GONE
    }

    /**
     * Only the account-related views are redrawn here; storage, background, ad and version wait
     * for the next onResume.
     */
    override fun onActiveAccountChanged(account: Account2) {
        refreshAccountViews()
    }

    /**
     * The host activity is cast to the activity type that the navigation code relies on, so
     * attaching to any other activity throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as EvernoteFragmentActivity
    }
    ///////////////////// 链接点击事件 //////////////////////////////////////////
    /**
     * 打开账户信息页
     */
    private fun openAccountInfo() {
        // The extra key matches PreferenceActivity.EXTRA_SHOW_FRAGMENT, which names the fragment
        // to open directly. The account is put into the intent, and FLAG_ACTIVITY_CLEAR_TOP drops
        // activities above an existing instance in the task.
        Intent().apply {
            setClass(context!!, EvernotePreferenceActivity::class.java)
            putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
            ServiceLocator.accountManager().putAccountIntentExtra(this, account)
            // 打点
            Tracker.trackEvent("internal_android_click", "NoteListFragment",
                    "accountInfo", 0L)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
    }

    /**
     * 打开主页
     */
    private fun openYxHomepage() {
        // The click is tracked even when the user is not logged in; navigation happens only for a
        // logged-in profile.
        Tracker.trackEventWithFields("redesign", "my_account",
                "my_homepage_click", null)
        if (ProfileManager.isLoggedInUser()) {
            HomePageActivity.startWithUserId(requireActivity(), 0)
        }
    }

    /**
     * 打开消息列表页
     */
    private fun openMessages() {
        MineMessageActivity.start(mActivity)
    }

    /**
     * 打开会员权益页
     */
    private fun openUpgrade() {
        // Paying pro accounts get the pro source string; every other account, paying or not, gets
        // the other value.
        val type = when {
            account.getAccountInfo().isPayingUser -> {
                val sku = if (account.getAccountInfo().isPro) {
                    "pro_account_button_settings"
                } else {
                    "perm_account_button_settings"
                }
                sku
            }
            else -> "perm_account_button_settings"
        }
        startActivity(
                AccountIntentFactory.createIntent(account, mActivity, null,
                        type))
    }

    /**
     * 打开优惠活动页
     */
    private fun openPromotions() {
        Tracker.trackEventWithFields("internal_android_click", "enter_perk_list", "promotions", null)

        Intent().apply {
            setClass(activity!!, PromotionListActivity::class.java)
            startActivity(this)
        }
    }

    /**
     * 打开设置
     */
    private fun openSettings() {
        SettingsLauncher.onSettingsClick()
        Tracker.trackEvent("internal_android_click",
                "HomeDrawerFragment", "settings", 0L)

        Intent().apply {
            setClass(activity!!, EvernotePreferenceActivity::class.java)
            startActivity(this)
        }
    }

    /**
     * 打开使用帮助
     */
    private fun openHelp() {
        Tracker.trackEventWithFields("redesign", "my_account",
                "help_click", null)
        Intent().apply {
            setClass(context!!, EvernotePreferenceActivity::class.java)
            putExtra(":android:show_fragment", HelpPreferenceFragment::class.java.name)
            ServiceLocator.accountManager().putAccountIntentExtra(this, account)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
    }

    /**
     * 打开关于
     */
    private fun openAbout() {
        Tracker.trackEventWithFields("redesign", "my_account",
                "about_click", null)
        Intent().apply {
            setClass(context!!, EvernotePreferenceActivity::class.java)
            putExtra(":android:show_fragment", AboutPreferenceFragment::class.java.name)
            ServiceLocator.accountManager().putAccountIntentExtra(this, account)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
    }

    /**
     * The target is whatever getNextAccount2 returns for this fragment's account. If it is already
     * the active account, only the activity is pointed at it; otherwise the account manager makes
     * it active.
     */
    private fun doSwitchAccount() {
        val target = ServiceLocator.accountManager().getNextAccount2(account)
        if (ServiceLocator.accountManager().getActiveOrDefault() == target) {
            mActivity.setAccount(target, true)
        } else {
            ServiceLocator.accountManager().setActiveAccount(target)
        }
        // The confirmation toast is posted to the handler rather than shown inline.
        mHandler.post {
            ToastUtils.show(R.string.account_switch_done, android.widget.Toast.LENGTH_SHORT)
        }
    }

    /**
     * Null or empty URLs are ignored; others open in the in-app web activity.
     */
    private fun openUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            startActivity(WebActivity.newIntent(mActivity, Uri.parse(url), null))
        }
    }

    /**
     * With a URL, Glide loads the image, using the default background both as placeholder and on
     * error. Without one, the default is set as the view's background resource rather than its
     * image.
     */
    private fun updateBackground(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val options = RequestOptions()
                    .placeholder(R.drawable.homepage_default_bg)
                    .error(R.drawable.homepage_default_bg)
            Glide.with(requireView().findViewById<ImageView>(R.id.mine_bg_image))
                    .asDrawable()
                    .load(url)
                    .apply(options)
                    .into(requireView().findViewById<ImageView>(R.id.mine_bg_image))
        } else {
            requireView().findViewById<ImageView>(R.id.mine_bg_image).setBackgroundResource(R.drawable.homepage_default_bg)
        }
    }

    /**
     * The spinner and the syncing text are shown before anything starts, and updateSyncStatus
     * hides them again when a sync-completed event or an error arrives.
     */
    private fun startManualSync2() {
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text = getString(R.string.redesign_mine_syncing)

        val accountManager = ServiceLocator.accountManager()
        // A tap while the active account is syncing cancels that sync instead of starting another.
        // The task sync and the event sending below run in both cases.
        if (!SyncService.isSyncInProgress(accountManager.activeAccount)) {
            Log.d(BaseFragment.TAG, "startManualSync()")
            var message = "manual sync via redesign mime,"
            SyncService.requestSync(context, SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL),
                    message + MineFragment::class.java.name)
        } else {
            SyncService.cancelSync()
        }
        TaskSyncService.startSync(true, false)
        ServiceLocator.syncEventSender().sendEvents()

        // Every tap subscribes to the sync's end again (sent after SyncDone and after SyncError),
        // replacing the previous subscription. The event is waited for on the io scheduler and
        // delivered on the main thread.
        syncDisposable?.dispose()
        syncDisposable = SyncService.observeEvents(MessagesModule.AccountSyncCompleted::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FolderSelectListener(this), DeletionCallback(this))
    }

    /**
     * The version label is reused for progress and result text, so it no longer shows the version
     * until the next onResume.
     */
    private fun checkForUpdate() {
        Tracker.trackEvent("update", "click_update", "update_entrance", 1L)
        requireView().findViewById<TextView>(R.id.mine_current_version).text = getString(R.string.checking_for_updates)

        // When the network is unreachable, the label says so and no check is made; otherwise
        // ShortcutItem receives the result.
        if (NetworkUtils.isNetworkUnreachable(mActivity)) {
            requireView().findViewById<TextView>(R.id.mine_current_version).text = getString(R.string.network_is_unreachable)
            Tracker.trackEvent("settings", "support", "check_update", 0L)
        } else {
            UpdateChecker.check(activity, ShortcutItem(this), 2)
        }
    }

    /**
     * The end of a manual sync, done or failed: the progress bar is hidden and the stored status shown.
     */
    private class FolderSelectListener(private val fragment: MineFragment) : io.reactivex.functions.Consumer<MessagesModule.AccountSyncCompleted> {
        /**
         * Runs on the main thread because of observeOn in startManualSync2.
         */
        override fun accept(event: MessagesModule.AccountSyncCompleted) {
            fragment.updateSyncStatus()
        }
    }

    /**
     * A failed wait for SyncDone also hides the progress bar, so it never spins on.
     */
    private class DeletionCallback(private val fragment: MineFragment) : io.reactivex.functions.Consumer<Throwable> {
        /**
         * The error is not shown; only the status text stored on the account appears.
         */
        override fun accept(t: Throwable) {
            fragment.updateSyncStatus()
        }
    }

    /**
     * The answer of the own home page request: its blog user is stored as the profile, whose name
     * and avatar show, and the background shows the user's background image. A failed request
     * shows the default background.
     */
    private class FolderItemListener(private val fragment: MineFragment) : callback.ResponseCallback {
        override fun onSuccess(code: Int, response: String?) {
            // Gson returns null for a null or empty response, which the safe call turns into a
            // null blogUser.
            val info = com.google.gson.Gson().fromJson(response, com.obnevio.discoveryinxiang.model.UserHomePageInfo::class.java)
            val blogUser = info?.blogUser
            // Profile data is stored even if the view is already gone, so it is ready next time;
            // views are touched only while the fragment still has a view, since requireView would
            // throw otherwise.
            if (blogUser != null) {
                ProfileManager.getInstance().setBlogUser(blogUser)
                if (fragment.view == null) return
                fragment.updateProfile()
            }
            if (fragment.view == null) return
            // A missing blog user or background URL leads to the default background.
            fragment.updateBackground(blogUser?.backgroundImageUrl)
        }

        override fun onFailure(code: Int, error: String?) {
            if (fragment.view == null) return
            fragment.updateBackground(null)
        }
    }

    /**
     * A tap on the ad area opens its purchase page.
     */
    private class PreviewClickListener(private val fragment: MineFragment, private val adInfo: AdInfo) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.openUrl(adInfo.purchaseUrl)
        }
    }

    /**
     * The unread message count of the file check: shown in the message badge, which hides at 0.
     */
    private class FileCheckListener(private val fragment: MineFragment) : FileChecker.Callback {
        override fun onChecked(unreadCount: Int) {
            // No view means the page is gone and the count is dropped. A count of 0 hides the
            // badge, while any positive number is shown as text.
            val badge = fragment.view?.findViewById<TextView>(R.id.mine_msg_count) ?: return
            badge.text = unreadCount.toString()
            badge.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * The answer of the update check: the version label shows it, and a found update opens its
     * download page.
     */
    private class ShortcutItem(private val fragment: MineFragment) : UpdateChecker.CheckListener {
        override fun onUpdateChecked(info: app.update.AutoUpdateInfo) {
            // The download page opens only when an update is found and a download URI exists; an
            // update without a URI is reported like no update.
            val label = fragment.view?.findViewById<TextView>(R.id.mine_current_version) ?: return
            val uri = info.downloadUri
            if (info.isUpdateFound && uri != null) {
                label.text = fragment.getString(R.string.app_update_message)
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                label.text = fragment.getString(R.string.no_update)
            }
        }

        /**
         * Like onUpdateChecked, this does nothing once the fragment's view is gone.
         */
        override fun onCheckFailed() {
            val label = fragment.view?.findViewById<TextView>(R.id.mine_current_version) ?: return
            label.text = fragment.getString(R.string.update_failed)
        }
    }

    /**
     * A tap on an account row (0 personal, 1 business) switches to that account unless it is
     * already the current one.
     */
    private class NavigationClickListener(private val index: Int, private val fragment: MineFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The row's side is compared with the current account: tapping personal (0) while the
            // business account is current gives false != true and switches, while tapping the
            // current side does nothing. The switch goes through doSwitchAccount, not by index.
            if ((index == 1) != fragment.account.isBusiness) {
                fragment.doSwitchAccount()
            }
        }
    }
}
