/*
 * Binds a list of translation languages into popup rows, each showing one CheckedTextView. A row
 * shows the Chinese name when the device locale language is zh and the English name otherwise. It
 * is checked when its code equals the code of the language given at construction, and taps are
 * reported through onItemClick.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R

class TransLanguagePopAdapter(
    private val selectedLanguageBean: TranslateLanguageBean?,
    val onItemClick: ((languageBean: TranslateLanguageBean) -> Unit)
) :
    RecyclerView.Adapter<TransLanguagePopAdapter.TransLanguagePopViewHolder>() {

    /**
     * A null list is treated as empty by getItemCount.
     */
    var datas: List<TranslateLanguageBean>? = ArrayList()


    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: TransLanguagePopViewHolder, @SuppressLint("RecyclerView") position: Int) {
        datas?.get(position)?.let { bean ->
            holder.itemView.apply {
                if (context.resources.configuration.locale.language == "zh") {
                    findViewById<CheckedTextView>(R.id.tv_translate_name)!!.text = bean.fullName?.cn
                } else {
                    findViewById<CheckedTextView>(R.id.tv_translate_name)!!.text = bean.fullName?.en
                }
                findViewById<CheckedTextView>(R.id.tv_translate_name)!!.isChecked =
                    selectedLanguageBean?.code == bean.code
                setOnClickListener {
                    onItemClick.invoke(bean)
                }

            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransLanguagePopViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.popup_translate_language_item, parent, false)
        return TransLanguagePopViewHolder(view)
    }

    inner class TransLanguagePopViewHolder(view: View) :
        RecyclerView.ViewHolder(view)
}
