/*
 * Shows a pair of tappable source and target language labels, inflated into this ConstraintLayout,
 * for picking translation languages. Tapping a label logs a tracking event when a category is set
 * and opens a TranslateLanguagePopup below that label. A non-null choice is stored through
 * TranslateLanguageUtil, and then both labels are reread from there. Label text comes from the
 * stored selections. Colour, triangle icons, enabled state and backgrounds come from fields that
 * the public setters change before repainting through refreshViewUI. The init block only loads the
 * label text, so the styling fields take effect only once a setter runs.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evernote.android.multishotcamera.util.UiUtil
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class TranslateLanguageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr), View.OnClickListener {

    /**
     * When false, the source label loses its dropdown triangle and is disabled, so a tap on it no
     * longer reaches onClick.
     */
    private var isSourceEnable = true

    private var isTargetEnable = true

    /**
     * Tint for both labels, the triangle icon and the arrow image; it stays white until
     * setMainColor replaces it.
     */
    private var mainColor: Int

    /**
     * Background shared by both labels; while null, refreshViewUI leaves them with no background.
     */
    private var innerBg: Drawable? = null

    /**
     * An empty value turns tracking off; see trackEvent.
     */
    private var trackCategory = ""

    init {
        mainColor = ContextCompat.getColor(context, com.evernote.android.multishotcamera.R.color.white)
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.amsc_view_translate_language_component, this, true)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_translate_source)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_translate_target)?.setOnClickListener(this)

        refreshSelectedLanguageView()
    }

    private fun refreshViewUI() {
        findViewById<TextView>(R.id.tv_translate_source)?.setTextColor(mainColor)
        // One drawable instance is tinted and set on both enabled labels, so they show the same
        // triangle in mainColor.
        val drawable = context.getDrawable(R.drawable.amsc_vector_drawable_ic_triangle)
        drawable?.setTint(mainColor)

        if (isSourceEnable) {
            findViewById<TextView>(R.id.tv_translate_source)?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                drawable, null)
        } else {
            findViewById<TextView>(R.id.tv_translate_source)?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null)
        }
        findViewById<TextView>(R.id.tv_translate_source)?.isEnabled = isSourceEnable

        findViewById<TextView>(R.id.tv_translate_target)?.setTextColor(mainColor)
        findViewById<ImageView>(R.id.iv_translate_arrow)?.imageTintList = ColorStateList.valueOf(mainColor)
        if (isTargetEnable) {
            findViewById<TextView>(R.id.tv_translate_target)?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                drawable, null)
        } else {
            findViewById<TextView>(R.id.tv_translate_target)?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null)
        }
        findViewById<TextView>(R.id.tv_translate_target)?.isEnabled = isTargetEnable

        findViewById<TextView>(R.id.tv_translate_source)?.background = innerBg
        findViewById<TextView>(R.id.tv_translate_target)?.background = innerBg
    }

    private fun showTranslatePop(view: View?, type: TranslateLanguageType, callback: (TranslateLanguageBean?) -> Unit) {
        if (view == null) return
        // Anchors the popup under the tapped label, shifted 20dp left and 10dp down, with
        // UiUtil.dip2px converting dp to pixels.
        TranslateLanguagePopup(context, type, callback).showAsDropDown(view, -UiUtil.dip2px(context, 20f), UiUtil.dip2px(context, 10f), Gravity.BOTTOM)
    }

    private fun trackEvent(action: String) {
        if (trackCategory.isEmpty()) return
        TrackingHelper.trackEvent(trackCategory, action, "")
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_translate_source -> {
                trackEvent("click_ocr_language")
                showTranslatePop(findViewById<TextView>(R.id.tv_translate_source), TranslateLanguageType.SOURCE_LANGUAGE) {
                    // A null result means nothing was picked, so the stored selection and the
                    // labels stay as they are.
                    if (it != null) {
                        TranslateLanguageUtil.setSelectSourceLanguage(context, it)
                        refreshSelectedLanguageView()
                    }
                }
            }
            R.id.tv_translate_target -> {
                trackEvent("click_trans_language")
                showTranslatePop(findViewById<TextView>(R.id.tv_translate_target), TranslateLanguageType.TARGET_LANGUAGE) {
                    if (it != null) {
                        TranslateLanguageUtil.setSelectTargetLanguage(context, it)
                        refreshSelectedLanguageView()
                    }
                }
            }
        }
    }

    fun refreshSelectedLanguageView() {
        if (context == null) return
        val sourceLanguageBean = TranslateLanguageUtil.getSelectSourceLanguage(context)
        val targetLanguageBean = TranslateLanguageUtil.getSelectTargetLanguage(context)
        // A locale language of "zh" shows the cn short name and any other language shows the en
        // one; a null shortName leaves the label text null.
        if (context.resources.configuration.locale.language == "zh") {
            findViewById<TextView>(R.id.tv_translate_source)?.text = sourceLanguageBean.shortName?.cn
            findViewById<TextView>(R.id.tv_translate_target)?.text = targetLanguageBean.shortName?.cn
        } else {
            findViewById<TextView>(R.id.tv_translate_source)?.text = sourceLanguageBean.shortName?.en
            findViewById<TextView>(R.id.tv_translate_target)?.text = targetLanguageBean.shortName?.en
        }

    }

    fun setInnerBg(innerbg: Drawable?) {
        this.innerBg = innerbg
        // Each setter reruns all of refreshViewUI, not only the part that changed.
        refreshViewUI()
    }

    fun setMainColor(color: Int) {
        mainColor = color
        refreshViewUI()
    }

    // Shows the menu container and applies the given background to it
    fun setMenuBg(drawable: Drawable? = null) {
        // Called with no argument, it still makes the menu visible but clears the menu's
        // background.
        findViewById<ConstraintLayout>(R.id.amsc_choose_menu)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.amsc_choose_menu)?.background = drawable
    }

    fun setSourceEnable(isEnable: Boolean) {
        isSourceEnable = isEnable
        refreshViewUI()
    }

    fun setTargetEnable(isEnable: Boolean) {
        isTargetEnable = isEnable
        refreshViewUI()
    }

    fun setTrackCategory(category: String) {
        // Only later clicks read this value; nothing is repainted.
        trackCategory = category
    }
}
