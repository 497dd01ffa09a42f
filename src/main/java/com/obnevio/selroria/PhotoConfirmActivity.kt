/*
 * Shows a captured photo for confirmation and, on confirm, hands its Uri and spec to
 * VerifyViewModel, which uploads and verifies it in the background. Results come back through two
 * LiveData streams observed in initData: a photo info opens the web edit page, and an error
 * becomes a toast or a failure state in the loading dialog. The loading dialog is the shared
 * state: showLoadingDialog creates it before the upload, and dismissLoadingDialog, onDestroy and
 * onDetachedFromWindow release it. Leaving through back or retake deletes the photo file on an IO
 * coroutine. The Uri and spec come from the launching intent on first creation and from saved
 * state after recreation.
 */
package com.obnevio.selroria

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.selroria.bean.IdPhotoInfo
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.selroria.bean.VerifyError
import com.obnevio.selroria.web.IdPhotoPage
import com.obnevio.selroria.web.IdPhotoWebActivity
import identity.photo.config.PhotoConfig
import app.identity2.IdentityVerifyDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.selroria.PhotoFiles
import app.selroria.ViewStyleUtils

/**
 * 照片预览页
 */
class PhotoConfirmActivity : AppCompatActivity(), View.OnClickListener {

    private var photoUri: Uri? = null
    private var photoSpec: IdPhotoSpec? = null
    private lateinit var verifyViewModel: VerifyViewModel
    private var loadingDialog: IdentityVerifyDialog? = null

    companion object {
        private const val INTENT_EXTRA_PHOTO_URI = "extra_photo_uri"
        private const val INTENT_EXTRA_ID_PHOTO_SPEC = "extra_id_photo_spec"
        private const val SAVE_INSTANCE_PHOTO_URI = "save_instance_photo_uri"
        private const val SAVE_INSTANCE_ID_PHOTO_SPEC = "save_instance_id_photo_spec"

        /**
         * Both extras may be null; initData then leaves the fields null, no preview is loaded, and
         * confirm starts no upload for a logged-in user.
         */
        fun start(context: Context, uri: Uri?, photoSpec: IdPhotoSpec?) {
            val intent = Intent(context, PhotoConfirmActivity::class.java)
            intent.putExtra(INTENT_EXTRA_PHOTO_URI, uri)
            intent.putExtra(INTENT_EXTRA_ID_PHOTO_SPEC, photoSpec)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.identity_activity_photo_confirm)
        // 设置状态栏样式
        ViewStyleUtils.applyStatusBarStyle(
            this,
            resources.getColor(R.color.identity_color_7fd9ff)
        )
        // The ViewModel is scoped to this activity, so it and any request it is running survive a
        // configuration change.
        verifyViewModel = ViewModelProvider(this)[VerifyViewModel::class.java]
        initView()
        initData(savedInstanceState)
        // Runs on every creation, including recreation after a configuration change.
        trackEvent("show")
    }

    private fun initView() {
        // 返回
        val backImageView = findViewById<ImageView>(R.id.identity_back)
        backImageView.setOnClickListener(this)
        // 重新拍摄
        val retakeTextView = findViewById<TextView>(R.id.identity_retake)
        retakeTextView.setOnClickListener(this)
        // 确认上传
        val confirmTextView = findViewById<TextView>(R.id.identity_confirm)
        confirmTextView.setOnClickListener(this)
    }

    private fun initData(savedInstanceState: Bundle?) {
        // Saved state, written by onSaveInstanceState, takes priority over the intent, so a
        // recreated activity keeps the same photo and spec.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable<Uri>(SAVE_INSTANCE_PHOTO_URI)
            photoSpec = savedInstanceState.getParcelable<IdPhotoSpec>(SAVE_INSTANCE_ID_PHOTO_SPEC)
        } else {
            photoUri = intent?.getParcelableExtra<Uri>(INTENT_EXTRA_PHOTO_URI)
            photoSpec = intent?.getParcelableExtra<IdPhotoSpec>(INTENT_EXTRA_ID_PHOTO_SPEC)
        }
        photoUri?.let {
            val photoImageView = findViewById<ImageView>(R.id.identity_photo)
            // Glide is given the application context, so the load follows the application
            // lifecycle rather than this activity's.
            Glide.with(application).load(it).into(photoImageView)
        }
        // Observers use this activity as lifecycle owner, so values posted from the ViewModel's IO
        // threads arrive on the main thread while the activity is at least started.
        verifyViewModel.photoInfoLiveData.observe(this, Observer { photoInfo ->
            openEditPage(photoInfo)
        })
        verifyViewModel.errorLiveData.observe(this, Observer { pair ->
            handleVerifyError(pair)
        })
    }

    private fun deleteFile() {
        // Copied to a local so the coroutine works on a fixed non-null value; with no photo,
        // nothing is deleted.
        val uri = this.photoUri
        if (uri != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                PhotoFiles.deleteUri(uri)
            }
        }
    }

    /**
     * Back navigation finishes through super and then deletes the photo, the same as the back and
     * retake buttons.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        deleteFile()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Back and retake differ only in the tracked action: both delete the photo and close
            // this page.
            R.id.identity_back -> {
                trackEvent("click_back")
                deleteFile()
                finish()
            }
            R.id.identity_retake -> {
                trackEvent("click_retake")
                deleteFile()
                finish()
            }
            R.id.identity_confirm -> {
                trackEvent("click_yes")
                // An upload starts only when isLoggedIn() returns true and a photo exists; the
                // dialog is created first so the result and error callbacks have it to dismiss or
                // update.
                if (PhotoConfig.PhotoConfigHolder.obtain().isLoggedIn()) {
                    if (this.photoUri != null) {
                        showLoadingDialog(this.photoUri!!)
                        // A null photoSpec still uploads, but the ViewModel then skips the verify
                        // request.
                        verifyViewModel.upload(photoUri, photoSpec)
                    }
                } else {
                    // 未登录
                    PhotoConfig.PhotoConfigHolder.obtain()
                        .share(this, "IDphoto_shooting_export")
                }
            }
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed, where onDestroy dismisses the dialog
     * instead; otherwise the field is cleared, so a later showDialogMessage finds no dialog.
     */
    private fun dismissLoadingDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        loadingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            loadingDialog = null
        }
    }

    private fun trackEvent(action: String) {
        EventTracker.track("id_photo_confirm", action, null)
    }

    private fun openEditPage(photoInfo: IdPhotoInfo?) {
        // The dialog closes for every result, including the null info posted when the verify
        // response is null; only non-null info opens the page.
        dismissLoadingDialog()
        if (photoInfo == null) {
            return
        }
        // The URL is the channel string followed by the edit page's path.
        val pageUrl = PhotoConfig.PhotoConfigHolder.obtain()
            .getChannel() + IdPhotoPage.PAGE_PHOTO_EDIT.url
        // The web activity receives the photo info as JSON text, with an empty string as the third
        // argument.
        val photoInfoJson = Gson().toJson(photoInfo)
        startActivity(
            IdPhotoWebActivity.createIntentWithPhotoInfo(
                this,
                pageUrl,
                "",
                photoInfoJson
            )
        )
    }

    /**
     * Transport failures (UPLOAD_FAIL, VERIFY_FAIL) show a generic network-error toast and close
     * the dialog. EXCEPTION and INVALID_PARAM toast the server message and put the dialog into
     * failure with no text, while ID_PHOTO_CHECK_ERROR shows the server message inside the dialog;
     * these three keep the dialog open. Any other value is ignored.
     */
    private fun handleVerifyError(pair: Pair<VerifyError, String?>) {
        when (pair.first) {
            VerifyError.UPLOAD_FAIL -> {
                ToastUtils.show(R.string.identity_network_error, 0)
                dismissLoadingDialog()
            }
            VerifyError.VERIFY_FAIL -> {
                ToastUtils.show(R.string.identity_network_error, 0)
                dismissLoadingDialog()
            }
            VerifyError.EXCEPTION -> {
                ToastUtils.showText(pair.second, 0)
                showDialogMessage(null)
            }
            VerifyError.INVALID_PARAM -> {
                ToastUtils.showText(pair.second, 0)
                showDialogMessage(null)
            }
            VerifyError.ID_PHOTO_CHECK_ERROR -> {
                showDialogMessage(pair.second)
            }
            else -> {}
        }
    }

    private fun showLoadingDialog(uri: Uri) {
        loadingDialog = IdentityVerifyDialog(this, uri)
        loadingDialog?.show()
    }

    /**
     * Does nothing when the activity is finishing or destroyed, or when dismissLoadingDialog has
     * already cleared the field.
     */
    private fun showDialogMessage(msg: String?) {
        if (isFinishing || isDestroyed) {
            return
        }
        loadingDialog?.showFailure(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses without the finishing check, covering the case where dismissLoadingDialog
        // returned early.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Window detachment also closes the dialog, subject to the same finishing check.
        dismissLoadingDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SAVE_INSTANCE_PHOTO_URI, photoUri)
        outState.putParcelable(SAVE_INSTANCE_ID_PHOTO_SPEC, photoSpec)
        super.onSaveInstanceState(outState)
    }

}
