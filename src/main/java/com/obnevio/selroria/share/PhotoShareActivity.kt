/*
 * Shows one saved ID photo received through the intent and lets the user share or delete it.
 * onCreate reads the extras and obtains PhotoShareViewModel. It registers the delete observer
 * before building the views. initView loads the image with the token as an auth header, picks a
 * title by locale, shows pixel sizes and attaches the share fragment. The two launchers differ in
 * the auto-save flag and in whether the caller waits for a result.
 */
package com.obnevio.selroria.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.AppContext
import com.bumptech.glide.Glide
import com.evernote.util.ToastUtils
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.SavedIdPhoto
import com.obnevio.selroria.dialog.CommonDialog
import com.obnevio.selroria.view.VerticalTextView
import identity.photo.config.PhotoConfig
import app.selroria.AnalyticsHelper
import app.selroria.ViewStyleUtils
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

class PhotoShareActivity : AppCompatActivity() {

    /**
     * Read from the "photo_info" extra. When null, no image is loaded and the delete dialog sends
     * no request.
     */
    private var photo: SavedIdPhoto? = null
    private var needAutoSave = false
    /**
     * When true, both back and a successful delete start the home flow through startLaser instead
     * of returning a result.
     */
    private var needBackHome = false

    /**
     * Obtained from ViewModelProvider, so its state survives configuration changes of this
     * activity.
     */
    private var viewModel: PhotoShareViewModel? = null

    private fun initObserve() {
        // A failed delete only shows a toast. After a delete, either goes home or returns RESULT_OK
        // with the deleted photo under "delete_photo_info" so the caller receives which item went.
        viewModel?.deleteResult?.observe(this) {
            // Both false and null count as a failed delete.
            if (it != true) {
                ToastUtils.showLong(R.string.identity_network_error)
                return@observe
            }
            ToastUtils.showLong(R.string.identity_share_photo_delete_success)
            if (needBackHome) {
                // This branch neither sets a result nor finishes the activity.
                PhotoConfig.PhotoConfigHolder.obtain().startLaser(this)
            } else {
                val intent = Intent().apply {
                    putExtra("delete_photo_info", photo)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        ViewStyleUtils.applyStatusBarStyle(this, ContextCompat.getColor(this, R.color.identity_color_F3F3F3))
        // Skipping the load on a finishing or destroyed activity avoids Glide's error for loads
        // into a destroyed activity.
        if (photo?.idPhotoUrl.isNullOrEmpty().not() && !isFinishing && !isDestroyed) {
            Glide.with(this)
                    .load(GlideUrl(photo?.idPhotoUrl, LazyHeaders.Builder()
                            .addHeader("auth", PhotoConfig.PhotoConfigHolder.obtain().getToken()).build())
                    )
                    .into(findViewById(R.id.iv_share_photo))
        }
        // Compares only the language, so any Chinese locale, such as zh-TW, shows specName and
        // every other language shows specNameEn.
        if (AppContext.getContext().resources.configuration.locale.language == "zh") {
            findViewById<TextView>(R.id.tv_title)?.text = photo?.specName
        }else{
            findViewById<TextView>(R.id.tv_title)?.text = photo?.specNameEn
        }
        findViewById<ImageView>(R.id.back_button)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_delete)?.setOnClickListener {
            AnalyticsHelper.trackEvent("id_photo_share","click_del")
            val dialogMessage = resources.getString(R.string.identity_share_photo_delete_tips)
            val leftBtn = resources.getString(R.string.identity_share_photo_delete_cancel)
            val rightBtn = resources.getString(R.string.identity_share_photo_delete_confirm)
            // Of the two callbacks, the first only records the cancel click. The second records
            // the confirm click and requests the delete.
            CommonDialog(this, "", dialogMessage,true, leftBtn, rightBtn, 15f, 16f, 52f,
                    R.color.identity_color_333333, R.color.identity_color_FF6161,
                    R.color.identity_color_3F3F3F, {
                        AnalyticsHelper.trackEvent("id_photo_share","click_delete_no")
                    }, {
                        AnalyticsHelper.trackEvent("id_photo_share","click_delete_yes")
                        photo?.id?.let { viewModel?.deleteSavedPhoto(it) }
                    }).show()
        }

        findViewById<TextView>(R.id.tv_width)?.text = "${photo?.widthPx}px"
        findViewById<VerticalTextView>(R.id.tv_height)?.text = "${photo?.heightPx}px"
        // After recreation the fragment manager restores the share fragment, so this check keeps a
        // second copy from being added.
        if (supportFragmentManager.findFragmentById(R.id.ll_share_bottom) == null) {
            // A missing URL is passed as an empty string, and needAutoSave is forwarded unchanged.
            val shareFragment = PhotoConfig.PhotoConfigHolder.obtain().createShareFragment(photo?.idPhotoUrl ?: "", needAutoSave)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.ll_share_bottom, shareFragment)
            }.commit()
        }
    }

    override fun onBackPressed() {
        AnalyticsHelper.trackEvent("id_photo_share","click_back")
        if (needBackHome) {
            PhotoConfig.PhotoConfigHolder.obtain().startLaser(this)
        }
        // The activity still finishes here, after startLaser has run.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.identity_activity_share)
        photo = intent.getParcelableExtra<SavedIdPhoto?>("photo_info")
        needAutoSave = intent.getBooleanExtra("need_auto_save", false)
        needBackHome = intent.getBooleanExtra("need_back_home", false)
        AnalyticsHelper.trackEvent("id_photo_share","show")
        viewModel = ViewModelProvider(this).get(PhotoShareViewModel::class.java)
        initObserve()
        initView()
    }

    companion object {
        /**
         * Sets need_auto_save to true and starts without a result, so a delete from here never
         * reaches the caller as RESULT_OK.
         */
        fun startWithAutoSave(activity: Activity, photo: SavedIdPhoto?, needBackHome: Boolean) {
            val intent = Intent(activity, PhotoShareActivity::class.java).apply {
                putExtra("photo_info", photo)
                putExtra("need_auto_save", true)
                putExtra("need_back_home", needBackHome)
            }
            activity.startActivity(intent)
        }

        /**
         * Sets need_auto_save to false. The caller gets RESULT_OK with "delete_photo_info" after a
         * delete only when needBackHome is false.
         */
        fun startForResult(activity: Activity, photo: SavedIdPhoto?, requestCode: Int, needBackHome: Boolean = false) {
            val intent = Intent(activity, PhotoShareActivity::class.java).apply {
                putExtra("photo_info", photo)
                putExtra("need_auto_save", false)
                putExtra("need_back_home", needBackHome)
            }
            activity.startActivityForResult(intent, requestCode)
        }

    }
}
