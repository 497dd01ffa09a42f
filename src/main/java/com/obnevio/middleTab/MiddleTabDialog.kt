/*
 * Shows a centred dialog with one tile per quick note type. Tapping a tile starts the activity for
 * that type and closes the dialog. onCreate captures the host activity and applies the dialog
 * style, onViewCreated builds the tiles and reads the arguments, and onStart sizes the window to
 * the shorter screen side with yOffset applied. The business flag and tag names from the arguments
 * are used by launchItem when it builds the intent.
 */
package com.obnevio.middleTab

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obnevio.scannable.R
import app.common.support.QuickNoteManager
import app.scan.dpToPx
import com.evernote.ui.skittles.BaseSkittles
import com.evernote.ui.skittles.SkittleType
import com.evernote.util.ActivityTracker
import com.evernote.util.ServiceLocator
import com.evernote.util.ViewUtils
import com.obnevio.scannable.R.id
import com.obnevio.discoveryinxiang.ui.FlowLayout
import org.jetbrains.anko.dip
import kotlin.math.min

@SuppressLint("ValidFragment")
class MiddleTabDialog : DialogFragment() {
    private var activity: Activity? = null
    private var yOffset = 0
    private var isBusiness = false
    private var dismissListener: DismissListener? = null
    private var tagNameList: ArrayList<String>? = null
    private var spanCount = 4

    companion object {
        private val className = MiddleTabDialog::class.java.name
    }

    /**
     * Each access queries QuickNoteManager again, and initView reads it once per view build.
     */
    private val items: List<SkittleType>
        get() = QuickNoteManager.getQuickNoteTypes()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = requireActivity()
        setStyle(STYLE_NORMAL, R.style.middle_tab_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.middle_tab_dialog, container)
    }

    override fun onDestroyView() {
        // The listener runs from onDestroyView, so it fires whenever the view is torn down, not
        // only on an explicit dismiss.
        if (dismissListener != null) {
            dismissListener!!.onDismiss()
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        window?.let {
            val wlp = it.attributes
            val dm = resources.displayMetrics
            // The shorter display side is used, so the width is the same in portrait and
            // landscape. For example, a 1080x2340 screen gives 1080.
            wlp.width = min(dm.widthPixels, dm.heightPixels)
            wlp.gravity = Gravity.CENTER
            wlp.y = yOffset
            it.attributes = wlp
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    interface DismissListener {
        fun onDismiss()
    }

    private fun initView() {
        val itemList = items
        val dm = resources.displayMetrics
        val min = min(dm.widthPixels, dm.heightPixels)
        // For example, 1080 px at density 3 minus dip(20) = 60 leaves 1020, giving tiles 255 px
        // wide for spanCount 4.
        val contentWidth = min - requireActivity().dip(20)
        val width = contentWidth / spanCount
        // A single LayoutParams instance is shared by every tile.
        val params = ViewGroup.LayoutParams(width, activity!!.dpToPx(90))
        itemList.forEach { type ->
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.middle_tab_item, null, false)
            val title = itemView.findViewById<TextView>(R.id.title)
            val icon = itemView.findViewById<ImageView>(R.id.icon)
            title.text = activity!!.getString(type.text)
            icon.setImageResource(type.icon)
            itemView.setOnClickListener { launchItem(type, it) }
            itemView.layoutParams = params
            view?.findViewById<FlowLayout>(R.id.middle_tab_create_note_container)!!.addView(itemView)
        }
        // The arguments are read after the tiles are built but before any click can happen, so
        // launchItem sees them.
        arguments?.let {
            isBusiness = it.getBoolean("is_business", false)
            tagNameList =
                it.getStringArrayList("TAG_NAME_LIST")
        }
    }

    private fun launchItem(item: SkittleType, view: View) {
        activity?.let { ac ->
            val intent = BaseSkittles.createIntentForType(ac, Intent(), item, true, isBusiness) ?: Intent()
            tagNameList?.let {
                // An empty tag list is not attached.
                if (it.size > 0) {
                    intent.putStringArrayListExtra("TAG_NAME_LIST", it)
                }
            }
            // The account is taken from the tapped tile's view.
            ServiceLocator.accountManager().putAccountIntentExtra(intent, ViewUtils.getAccount4(view))
            ActivityTracker.startActivityWithTransition(ac, intent, this@MiddleTabDialog.view)
            // The dialog closes right after the activity is started.
            dismiss()
        }
    }

}
