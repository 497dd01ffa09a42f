/*
 * Binds ConvertedFile items into rows of a MultiType RecyclerView list, showing an icon chosen by
 * target type, the title without its extension, the formatted conversion time and a status button.
 * onBindViewHolder hands the item to the holder's bind, which fills the fixed views and then calls
 * setStatusBtn to set the button text, the progress indicators, the button padding and the click
 * action from the item's conversion state. Taps in the success and downloaded states are passed to
 * the optional ConvertListener.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.convert.getConvertTypeById
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.magic.towrod.view.DownloadProgressView
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.scannable.R
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConvertedBinder(val mListener: ConvertListener?) : ItemViewBinder<ConvertedFile, ConvertedBinder.ConvertedHolder>() {
    /**
     * Both paddings are converted from dp once, on first use, with the application context: 6dp
     * for busy states and 19dp otherwise.
     */
    private val loadingPadding: Int by lazy {
        ESignatureHelper.dp2px(Evernote.getInstance(), 6).toInt()
    }
    private val normalPadding: Int by lazy {
        ESignatureHelper.dp2px(Evernote.getInstance(), 19).toInt()
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ConvertedHolder {
        // The view is inflated from the parent's context with attachToRoot false, because the
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_converted, parent, false)
        return ConvertedHolder(view)
    }

    override fun onBindViewHolder(holder: ConvertedHolder, item: ConvertedFile) {
        holder.bind(item)
    }


    inner class ConvertedHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bind(item: ConvertedFile?) {
            if (item == null) {
                return
            }
            // Any convertedType other than the WORD id shows the spreadsheet icon.
            itemView.findViewById<AppCompatImageView>(R.id.iv_convert_type).setImageResource(
                if (item.convertedType == ConvertFileType.WORD.id) R.drawable.doc else R.drawable.xls)
            itemView.findViewById<AppCompatTextView>(R.id.tv_converted_title).text =
                MagicFileHelper.getFilenameWithoutExtension(item.fileName, getConvertTypeById(item.convertedType))
            // The date pattern comes from a string resource and the default locale, and a new
            // formatter is built on each bind; Date treats convertedTime as epoch milliseconds.
            val simpleDateFormat =
                SimpleDateFormat(itemView.context.resources.getString(R.string.dateStyle), Locale.getDefault())
            itemView.findViewById<AppCompatTextView>(R.id.tv_converted_time).text = simpleDateFormat.format(Date(item.convertedTime))
            val status : Int? = item.status

            setStatusBtn(item, status, itemView)

        }
    }

    /**
     * Only the four listed states change the views; a null or other status runs no branch, so the
     * row keeps whatever the last item bound to this recycled view set.
     */
    private fun setStatusBtn(convertedFile: ConvertedFile, status: Int?, itemView: View) {
        when (status) {
            // Converting shows the indeterminate spinner, hides the download progress and uses the
            // narrow padding.
            ConvertSate.CONVERTING.state -> {
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setText(R.string.converter_file)
                itemView.findViewById<ProgressBar>(R.id.convert_progress).visibility = View.VISIBLE
                itemView.findViewById<DownloadProgressView>(R.id.convert_download_progress).visibility = View.GONE
                val clStatus : ConstraintLayout? = itemView.findViewById<ConstraintLayout?>(R.id.cl_status)!!
                setBtnPadding(clStatus, true)
                // The empty listener replaces any listener left from an earlier binding of this
                // recycled row, so a tap does nothing.
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setOnClickListener{
                    // clicks are ignored while converting
                }
            }

            ConvertSate.SUCCESS.state -> {
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setText(R.string.output_download)
                itemView.findViewById<ProgressBar>(R.id.convert_progress).visibility = View.GONE
                itemView.findViewById<DownloadProgressView>(R.id.convert_download_progress).visibility = View.GONE
                val clStatus : ConstraintLayout? = itemView.findViewById<ConstraintLayout?>(R.id.cl_status)!!
                setBtnPadding(clStatus, false)

                // In the success state a tap asks the listener to download the converted file.
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setOnClickListener{
                    mListener?.convertDownloadClick(convertedFile)
                }
            }

            ConvertSate.DOWNLOADING.state -> {
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setText(R.string.converter_downloading)
                itemView.findViewById<ProgressBar>(R.id.convert_progress).visibility = View.GONE
                // The item's download progress is applied before the view is made visible, so the
                // bar shows the current value when it appears.
                itemView.findViewById<DownloadProgressView>(R.id.convert_download_progress).setProgress(convertedFile.downloadProgress)
                itemView.findViewById<DownloadProgressView>(R.id.convert_download_progress).visibility = View.VISIBLE
                val clStatus : ConstraintLayout? = itemView.findViewById<ConstraintLayout?>(R.id.cl_status)!!
                setBtnPadding(clStatus, true)

                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setOnClickListener{
                    // clicks are ignored while downloading
                }
            }

            ConvertSate.DOWNLOADED.state -> {
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setText(R.string.magic_file_open)
                itemView.findViewById<ProgressBar>(R.id.convert_progress).visibility = View.GONE
                itemView.findViewById<DownloadProgressView>(R.id.convert_download_progress).visibility = View.GONE
                val clStatus : ConstraintLayout? = itemView.findViewById<ConstraintLayout?>(R.id.cl_status)!!
                setBtnPadding(clStatus, false)

                // Once downloaded, a tap asks the listener to open the file.
                itemView.findViewById<AppCompatTextView>(R.id.tv_converted_status).setOnClickListener{
                    mListener?.convertOpenClick(convertedFile)
                }

            }
        }

    }

    /**
     * true gives 6dp on both sides and false gives 19dp; a null layout throws through the !!
     * assertion.
     */
    private fun setBtnPadding(clStatus: ConstraintLayout?, isReDownLoad: Boolean) {
        clStatus!!.leftPadding = if(isReDownLoad){loadingPadding}else{normalPadding}
        clStatus.rightPadding = if(isReDownLoad){loadingPadding}else{normalPadding}
    }


    /**
     * Receives the download and open taps from rows; if the binder was given a null listener these
     * taps are dropped.
     */
    interface ConvertListener {
        fun convertDownloadClick(file: ConvertedFile)

        fun convertOpenClick(file: ConvertedFile)
    }
}
