/*
 * Shows a popup listing either the source or the target translation languages, with the current
 * choice passed to the adapter. Everything happens in the init block: inflate the layout, load the
 * list and the selection from TranslateLanguageUtil, fill the RecyclerView, and size the window
 * from its measured content. Tapping a row passes that language to the optional callback and then
 * closes the popup.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.scannable.R
import com.obnevio.scannable.databinding.PopupTranslateLanguageBinding

class TranslateLanguagePopup(context: Context, languageType: TranslateLanguageType,
                             clickCallback: ((TranslateLanguageBean) -> Unit)?) :
        PopupWindow(context) {

    init {
        val inflater = LayoutInflater.from(context)
        val binding: PopupTranslateLanguageBinding = DataBindingUtil
                .inflate(inflater, R.layout.popup_translate_language, null, false)
        val contentView: View = binding.root
        setContentView(contentView)
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(null)
        var languageList: List<TranslateLanguageBean> = ArrayList()
        var selectLanguageBean: TranslateLanguageBean? = null
        when (languageType) {
            TranslateLanguageType.SOURCE_LANGUAGE -> {
                languageList = TranslateLanguageUtil.fetchAllSourceLanguageData()
                // This lookup searches the list that the line above has just rebuilt, so the fetch
                // has to come first or the stored choice can't be found.
                selectLanguageBean = TranslateLanguageUtil.getSelectSourceLanguage(context)
            }
            TranslateLanguageType.TARGET_LANGUAGE -> {
                languageList = TranslateLanguageUtil.fetchAllTargetLanguageData()
                selectLanguageBean = TranslateLanguageUtil.getSelectTargetLanguage(context)
            }
            else -> {
            }
        }

        val popAdapter =
                TransLanguagePopAdapter(selectLanguageBean) {
                    // The callback runs before dismiss, so the caller gets the chosen language
                    // while the popup is still open.
                    clickCallback?.invoke(it)
                    dismiss()
                }
        with(binding.recyclerViewLanguage) {
            layoutManager = LinearLayoutManager(context)
            adapter = popAdapter
        }
        // The data is set after the adapter is attached, so notifyDataSetChanged is needed to draw
        // the rows.
        popAdapter.datas = languageList
        popAdapter.notifyDataSetChanged()
        // Unspecified measure specs so the popup sizes itself to its content
        contentView.measure(0, 0)
        width = contentView.measuredWidth
        height = contentView.measuredHeight

        // The popup takes focus, and touches outside its bounds are sent to it.
        isFocusable = true
        isOutsideTouchable = true
        contentView.bringToFront()

        update()

        binding.recyclerViewLanguage.requestFocus()
    }

}
