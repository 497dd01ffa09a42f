/*
 * Hosts a web-based ID photo flow in a WebView and connects the page to native screens: dialogs,
 * camera, album, confirm and share. onCreate registers with RxBus, reads the intent extras, then
 * sets up the WebView with an auth cookie and loads the start URL. The overridden WebEventDelegate
 * methods react to page events, because JsEventHandler receives this activity as its delegate.
 * Replies go back to the page through executeJs as EN.execCommand calls. currentUrl, updated on
 * navigation, drives back handling and back analytics. launchAlbum sets idPhotoSpec and
 * awaitingAlbum, and receiveImagesFromAlbum reads them, so the album result is only acted on after
 * launchAlbum has run.
 */
package com.obnevio.selroria.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.selroria.PhotoCameraActivity
import com.obnevio.selroria.PhotoConfirmActivity
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.FreeTrialModal
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.selroria.bean.PaywallModal
import com.obnevio.selroria.bean.PaywallModalError
import com.obnevio.selroria.bean.SavedIdPhoto
import com.obnevio.selroria.bean.TrackBean
import com.obnevio.selroria.dialog.CommonDialog
import com.obnevio.selroria.share.PhotoShareActivity
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus
import app.selroria.AnalyticsHelper
import app.selroria.IdPhotoDialogHelper
import app.selroria.PhotoFiles
import app.selroria.ViewStyleUtils
import identity.photo.config.PhotoConfig
import app.logging.LogForest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class IdPhotoWebActivity : AppCompatActivity(), WebEventDelegate {

    companion object {

        /**
         * Builds the intent for the edit flow; the extra keys must match the ones initData reads,
         * and photoInfo is later passed unchanged to the page by onEditPageReady.
         */
        fun createIntentWithPhotoInfo(context: Context, url: String, title: String, photoInfo: String): Intent {
            val intent = Intent(context, IdPhotoWebActivity::class.java)
            intent.putExtra("photo_url", url)
            intent.putExtra("photo_title", title)
            intent.putExtra("extra_photo_info", photoInfo)
            return intent
        }

        /**
         * specId is only forwarded to the page by onSpecPageReady when it is positive.
         */
        fun createIntentWithSpecId(context: Context, url: String, title: String, specId: Int): Intent {
            val intent = Intent(context, IdPhotoWebActivity::class.java)
            intent.putExtra("photo_url", url)
            intent.putExtra("photo_title", title)
            intent.putExtra("spec_id", specId)
            return intent
        }

        /**
         * Without spec_id or extra_photo_info, initData falls back to 0 and the empty string.
         */
        fun createIntent(context: Context, url: String, title: String): Intent {
            val intent = Intent(context, IdPhotoWebActivity::class.java)
            intent.putExtra("photo_url", url)
            intent.putExtra("photo_title", title)
            return intent
        }

    }

    private val gson by lazy { Gson() }

    private val controller by lazy { IdPhotoDialogHelper() }

    private var viewModel: IdPhotoWebViewModel? = null

    /**
     * Filled by initData from the intent and used by setupWebView both as the load target and as
     * the URL the auth cookie is set for.
     */
    private var photoUrl: String = ""

    private var photoTitle: String = ""

    private var specId: Int = 0

    //spec chosen on the web page, handed on after picking a photo from the album
    private var idPhotoSpec: IdPhotoSpec? = null

    //launch album for selecting photo scenario state flag
    private var awaitingAlbum = false

    private var photoInfo: String = ""

    /**
     * Last URL seen by the WebView; onBackPressed and trackBackAnalytics read it to decide which
     * page the user is on, and it can become null when a request carries no URL.
     */
    private var currentUrl: String? = ""

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Clears cookies left from earlier sessions before the auth cookie is set further down, so
        // the page gets this app's token.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()

        if (PhotoConfig.PhotoConfigHolder.obtain().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val webView: WebView? = findViewById(R.id.identity_photo_web)
        if (webView != null) {
            val settings = webView.settings
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true

            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
            // The user agent is replaced by the app version string from PhotoConfig.
            settings.userAgentString = PhotoConfig.PhotoConfigHolder.obtain().getAppVersion()

            // Page script reaches JsEventHandler under the global name noteEditor; the handler
            // gets both this activity and the WebView.
            webView.addJavascriptInterface(JsEventHandler(this, this, webView), "noteEditor")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("enable();", null)
            } else {
                webView.loadUrl("javascript:enable();")
            }

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "onPageFinished,title:${view?.title}")
                    }
                    super.onPageFinished(view, url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "shouldOverrideUrlLoading ${request?.url}")
                    }
                    // Records each navigation the client is asked about, so back handling knows
                    // the current page; returning super keeps default loading in the WebView.
                    currentUrl = request?.url?.toString()
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "onReceivedTitle,title:$title")
                    }
                    // The page's own title replaces the intent title set below once the page
                    // reports one.
                    findViewById<TextView>(R.id.tv_title)?.text = title
                    super.onReceivedTitle(view, title)
                }
            }

            findViewById<TextView>(R.id.tv_title)?.text = photoTitle

            cookieManager.setAcceptCookie(true)
            // The cookie holds the token from PhotoConfig under the name auth and is scoped with a
            // domain and a root path so it covers the page's requests.
            cookieManager.setCookie(photoUrl, "auth=${PhotoConfig.PhotoConfigHolder.obtain().getToken()};domain=.idphoto.example;path=/;")
            currentUrl = photoUrl
            webView.loadUrl(photoUrl)
        }
    }

    /**
     * Must run before initView, since setupWebView reads photoUrl and photoTitle.
     */
    private fun initData() {
        photoUrl = intent.getStringExtra("photo_url") ?: ""
        photoTitle = intent.getStringExtra("photo_title") ?: ""
        specId = intent.getIntExtra("spec_id", 0)
        photoInfo = intent.getStringExtra("extra_photo_info") ?: ""
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "idPhotoWeb url:$photoUrl ,title=$photoTitle, specId=$specId, photoInfo=$photoInfo")
        }
    }

    private fun initView() {
        ViewStyleUtils.applyStatusBarStyle(this, Color.WHITE)
        val backButton = findViewById<ImageView>(R.id.back_button)
        backButton?.setOnClickListener {
            onBackPressed()
        }
        setupWebView()
    }

    /**
     * Parses the page's JSON into a PaywallModal and picks a native reaction by its code;
     * unmatched codes, and the two codes with an empty branch, do nothing. Every UI action is
     * posted with runOnUiThread, so the method can be called off the main thread. Parse errors are
     * logged and swallowed.
     */
    override fun showPaywall(jsonParams: String) {
        if (jsonParams == null || jsonParams.isEmpty()) {
            return
        }
        try {
            val paywallModal = gson.fromJson<PaywallModal>(jsonParams, PaywallModal::class.java)
            when (paywallModal.code) {
                PaywallModalError.USER_HAS_NO_SUBSCRIPTION.code -> {
                    runOnUiThread {
                        controller.showUpgradeDialog(this)
                    }
                }
                PaywallModalError.PERMISSION_DENIED.code, PaywallModalError.ID_PHOTO_SAVE_ERROR.code -> {
                }
                PaywallModalError.USER_IN_FREE_TRIAL.code -> {
                    runOnUiThread {
                        controller.showFreeTrialDialog(this)
                    }
                }
                PaywallModalError.ID_PHOTO_COUNT_LIMIT.code -> {
                    runOnUiThread {
                        controller.showExceedQuotaDialog(this, paywallModal.day)
                    }
                }
                // When the photo already exists, the paywall payload is rebuilt into a
                // SavedIdPhoto and opened in the share screen with auto-save on, the same way
                // onSaveSuccessful does.
                PaywallModalError.ID_PHOTO_EXISTED_ERROR.code -> {
                    runOnUiThread {
                        val savedIdPhoto = SavedIdPhoto(
                                id = paywallModal.id, idPhotoUrl = paywallModal.idPhotoUrl,
                                specName = paywallModal.specName, specNameEn = paywallModal.specNameEn,
                                widthPx = paywallModal.widthPx, heightPx = paywallModal.heightPx)
                        PhotoShareActivity.startWithAutoSave(this@IdPhotoWebActivity, savedIdPhoto, true)
                    }
                }
            }

        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "paywallModal exception:$ex")
            }
        }
    }

    /**
     * The file string is spliced unquoted into the script by buildJsCommand, so it must already be
     * a valid JS expression such as a JSON object.
     */
    fun openEditPage(file: String) {
        executeJs(buildJsCommand(JsCommand.EDIT_PAGE_SET_UP, file))
    }

    override fun onUserInFreeTrial(jsonParams: String) {
        try {
            if (jsonParams == null || jsonParams.isEmpty()) {
                return
            }
            // A missing or non-numeric code reads as -1; any code other than SUCCESS shows the
            // finished dialog.
            val code = JSONObject(jsonParams).optInt("code", -1)
            if (code == FreeTrialModal.SUCCESS.code) {
                runOnUiThread {
                    // Only after the user goes on from the free trial dialog does the page get the
                    // continue-export command.
                    controller.showFreeTrialDialogWithCallback(this) {
                        continueExport()
                    }
                }
            } else {
                runOnUiThread {
                    //show free trial finished dialog
                    controller.showFreeTrialFinishedDialog(this)
                }
            }
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "userInFreeTrial error $ex")
            }
        }
    }

    override fun onSearchPageReady() {
        // Fills the search page with stored history and the supported formats as hot searches,
        // with no keyword.
        setupSearchPage(searchHistory = viewModel?.getSearchHistory(),
                keyword = "",
                recommendSpecs = PhotoConfig.PhotoConfigHolder.obtain().getSupportedFormats())
    }

    override fun onSaveSuccessful(info: String) {
        try {
            // Empty info is skipped; only a parsed SavedIdPhoto opens the share screen with
            // auto-save on.
            val savedIdPhoto = if (info.isNotEmpty()) gson.fromJson(info, SavedIdPhoto::class.java) else null
            if (savedIdPhoto != null) {
                PhotoShareActivity.startWithAutoSave(this, savedIdPhoto, true)
            }
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "saveSuccessful exception:$ex")
            }
        }
    }

    fun setupSearchPage(keyword: String, searchHistory: List<String>?, recommendSpecs: List<String>?) {
        // Serialised by Gson and passed as the command's argument. For example, keyword "a",
        // history ["x"] and hot ["y"] yield EN.execCommand('<name>',
        // {"keyword":"a","searchHistory":["x"],"hotSearch":["y"]});
        val params = mapOf("keyword" to keyword, "searchHistory" to searchHistory, "hotSearch" to recommendSpecs)
        val paramsInfo = Gson().toJson(params)
        executeJs(buildJsCommand(JsCommand.SEARCH_PAGE_SET_UP, paramsInfo))
    }

    fun setupSpecPage(specId: Int) {
        // specId 12 becomes {"specId":12} as the command argument.
        val params = mapOf("specId" to specId)
        val paramsInfo = Gson().toJson(params)
        executeJs(buildJsCommand(JsCommand.SPEC_PAGE_SET_UP, paramsInfo))
    }

    override fun trackAnalytics(info: String) {
        try {
            val trackBean = if (info.isNotEmpty()) gson.fromJson(info, TrackBean::class.java) else null
            if (trackBean != null) {
                // Null category or action become empty strings; the label is passed as it stands.
                val category = trackBean.category ?: ""
                val action = trackBean.action ?: ""
                AnalyticsHelper.trackEvent(category, action, trackBean.label)
            }
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "analytics exception:$ex")
            }
        }
    }

    override fun onEditPageReady() {
        openEditPage(photoInfo)
    }

    override fun updateSearchHistory(jsonParams: String) {
        try {
            // An empty payload clears all history instead of updating it.
            if (jsonParams == null || jsonParams.isEmpty()) {
                viewModel?.clearSearchHistory()
            } else {
                // Takes the searchHistory field as a string (empty when missing) and hands it to
                // the view model unparsed.
                val searchHistory = JSONObject(jsonParams).optString("searchHistory")
                viewModel?.updateSearchHistory(searchHistory)
            }
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "updateSearchHistory exception$ex")
            }
        }
    }

    override fun onSpecPageReady() {
        // 0 is the default when the intent had no spec_id, so the spec page is only set up for a
        // real id.
        if (specId > 0) {
            setupSpecPage(specId)
        }
    }

    override fun launchCamera(jsonParams: String) {
        try {
            // Empty params start the camera with a null spec.
            val idPhotoSpec = if (!jsonParams.isNullOrEmpty()) gson.fromJson(jsonParams, IdPhotoSpec::class.java) else null
            PhotoCameraActivity.start2(this, idPhotoSpec)
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "launchCamera exception:$ex")
            }
        }
    }

    override fun clearSearchHistory() {
        viewModel?.clearSearchHistory()
        ToastUtils.showLong(R.string.identity_delete_all_history)
    }

    private fun executeJs(javascript: String) {
        // Loads on the main thread within lifecycleScope, so scripts queued from other threads run
        // on the UI thread and are cancelled once the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "executeJs:$javascript")
            }
            // The WebView is looked up on each call; if the layout has none, the script is
            // dropped.
            findViewById<WebView>(R.id.identity_photo_web)?.loadUrl("javascript:$javascript");
        }
    }

    private fun buildJsCommand(commandName: JsCommand, paramsInfo: String): String {
        // paramsInfo goes in verbatim as the second argument, so callers pass JSON text, not a
        // quoted string.
        return "EN.execCommand('${commandName.jsCommandName}', $paramsInfo);"
    }

    private fun continueExport() {
        executeJs(buildJsCommand(JsCommand.CONTINUE_EXPORT, ""))
    }

    /**
     * Calls super.onBackPressed rather than this class's override, so leaving the activity does
     * not show the exit dialog again.
     */
    private fun goBackOrFinish() {
        //If the WebView can go back, do so in the browser. Otherwise finish this activity.
        val webView = findViewById<WebView>(R.id.identity_photo_web)
        if (webView != null && webView.canGoBack()) {
            findViewById<WebView>(R.id.identity_photo_web)?.goBack();
        } else {
            super.onBackPressed()
        }
    }

    private fun trackBackAnalytics() {
        val currentUrl = this.currentUrl
        if (currentUrl.isNullOrEmpty()) {
            return
        }
        when {
            currentUrl.contains(IdPhotoPage.PAGE_SEARCH.url) -> AnalyticsHelper.trackEvent("id_photo_search", "click_back")
            currentUrl.contains(IdPhotoPage.PAGE_ALL_SPEC.url) -> AnalyticsHelper.trackEvent("id_photo_popular", "click_back")
            currentUrl.contains(IdPhotoPage.PAGE_SPEC_DETAIL.url) -> AnalyticsHelper.trackEvent("id_photo_guide", "click_back")
            currentUrl.contains(IdPhotoPage.PAGE_PHOTO_EDIT.url) -> AnalyticsHelper.trackEvent("id_photo_editimage", "click_back")
        }
    }

    override fun onBackPressed() {
        val currentUrl = this.currentUrl
        // Before any URL is known, back acts normally and sends no analytics.
        if (currentUrl.isNullOrEmpty()) {
            super.onBackPressed()
            return
        }
        trackBackAnalytics()
        // On the edit page, leaving waits for the dialog's confirm action; its cancel action is
        // empty, so the user stays.
        if (currentUrl.contains(IdPhotoPage.PAGE_PHOTO_EDIT.url)) {
            //if user in editing photo, show a exit tips dialog
            CommonDialog(this,
                    content = getResources().getString(R.string.identity_photo_exit_edit_tips), contentTextIsBold = true,
                    cancelText = getResources().getString(R.string.identity_photo_exit_edit_confirm),
                    confirmText = getResources().getString(R.string.identity_photo_exit_edit_cancel),
                    contentTextSize = 15.0f,
                    btnTextSize = 16.0f,
                    contentPadding = 52.0f,
                    cancelTextColor = R.color.identity_color_333333,
                    confirmTextColor = PhotoConfig.PhotoConfigHolder.obtain().getMode(),
                    dividerColor = R.color.identity_color_3F3F3F,
                    confirmAction = {
                        goBackOrFinish()
                    },
                    cancelAction = {

                    }).show()
        } else {
            goBackOrFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the page loads so bus events for this screen reach it; onDestroy
        // unregisters.
        RxBus.getDefault().register(this)
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.identity_activity_web)
        // Created before initView so page callbacks that use the view model find it set.
        viewModel = ViewModelProvider(this).get(IdPhotoWebViewModel::class.java)
        PhotoFiles.getPhotoDirectory(application)
        // initData must come before initView, which loads photoUrl.
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        // Dismisses any dialog the helper still shows so it does not outlive the activity.
        controller.dismissCurrentDialog()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveScannerUserInfo(scannerUser: ScannerUser) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "onReceiveScannerUserInfo")
        }
        if (!isFinishing) {
            val photoInfo = controller.buildIdPhotoInfoJson()
            openEditPage(photoInfo)
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveImagesFromAlbum(result: ArrayList<AlbumFile>?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "RxBusSubscribe addImagesFromAlbum")
        }
        if (result == null) {
            return
        }
        // Only acts after launchAlbum has set the flag; clearing it first means later deliveries
        // of the same result are ignored until the album is opened again.
        if (awaitingAlbum) {
            awaitingAlbum = false
            // Removes the sticky list by its class so it is not delivered to this activity again.
            RxBus.getDefault().removeStickyEvent(result::class.java)
            RxBus.getDefault().post(AlbumFile())

            // When the permission check is true, a storage permission request is made and no photo
            // is copied.
            if (ViewStyleUtils.canOpenWithStoragePermission(application, intent)) {
                PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this)
            } else if (result.size > 0) {
                // Only the first picked file is used; it is copied into a new file named from the
                // current time, and the confirm screen gets that copy with the spec from
                // launchAlbum.
                val albumFile = result[0]
                val imageUri = Uri.fromFile(java.io.File(albumFile.path))
                val photoFile = PhotoFiles.createPhotoFileName(System.currentTimeMillis())
                PhotoFiles.copyUriToFile(application, imageUri, photoFile)
                PhotoConfirmActivity.start(this@IdPhotoWebActivity, Uri.fromFile(photoFile), idPhotoSpec)
            }
        }
    }

    override fun launchAlbum(jsonParams: String) {
        try {
            if (jsonParams != null && jsonParams.isNotEmpty()) {
                // With empty params the spec from an earlier call stays in place.
                idPhotoSpec = gson.fromJson(jsonParams, IdPhotoSpec::class.java)
            }
            PhotoConfig.PhotoConfigHolder.obtain().openPicker(this)
            // Set after openPicker returns, so if the picker throws the flag stays false and an
            // album result is ignored.
            awaitingAlbum = true
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "launchAlbum exception:$ex")
            }
        }
    }

}
