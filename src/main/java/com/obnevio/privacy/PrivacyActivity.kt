/*
 * A screen that shows either the terms of service or the privacy terms, rendered as HTML from a
 * raw resource. The int extra privacy_service_type selects the text: 0 gives the terms and any
 * other value gives privacy. The start helper builds that intent. onCreate inflates the layout and
 * calls initView, which sets the toolbar title and back arrow. initView then subscribes to
 * createContentObservable, which reads and parses the file on an io thread and delivers the result
 * to the main thread. A read or parse failure shows an empty text instead of crashing.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.android.multishotcamera.R
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.FileUtils2
import com.evernote.util.SystemUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class PrivacyActivity : BetterFragmentActivity() {

    private lateinit var mTvContent: TextView

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        initView()
    }

    private fun initView() {
        mTvContent = findViewById(R.id.privacy_content)
        val type = intent.getIntExtra("privacy_service_type", 0)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_colored_24dp)
        mToolbar.setNavigationOnClickListener { finish() }
        // The titles are Chinese for service terms when type is 0 and privacy terms otherwise,
        // matching the resource chosen in createContentObservable.
        mToolbar.title = if (type == 0) "服务条款" else "隐私条款"
        setSupportActionBar(mToolbar)
        // Load off the main thread, show on it; an empty text stands in when reading fails
        createContentObservable(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(Html.fromHtml(""))
                .subscribe {
                    // This runs on the main thread because of observeOn, which is required before
                    // touching the TextView.
                    mTvContent.text = it
                }
    }

    /**
     * Nothing is read until subscription. Any exception thrown inside the callable becomes the
     * Single's error, which initView turns into empty text.
     */
    private fun createContentObservable(type: Int): Single<Spanned> {
        return Single.fromCallable {
            val text = FileUtils2.readRawResourceAsText(this, if (type == 0) R.raw.legal_tos else R.raw.privacy).toString()
            // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices fall back to the
            // one-argument fromHtml.
            if (SystemUtils.isApiLevel24Plus()) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text)
            }
        }
    }

    companion object {
        /**
         * Any type other than 0 opens the privacy text.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_service_type", type)
            context.startActivity(intent)
        }
    }
}
