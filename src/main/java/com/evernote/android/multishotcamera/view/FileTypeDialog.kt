/*
 * Shows a bottom-sheet list of file types with the current one checked, and reports the row the
 * user taps as a FileType. Row positions and FileType ids are assumed to line up with the string
 * array amsc_file_types.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.widget.ArrayAdapter
import android.widget.ListView
import com.evernote.android.multishotcamera.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class FileTypeDialog(activity: Activity, fileType: FileType, itemClickListener: OnItemClickListener)
    : BottomSheetDialog(activity, R.style.amsc_more_operation_Dialog) {
    private var listView: ListView? = null

    init {
        setContentView(R.layout.amsc_dialog_file_type)
        setCanceledOnTouchOutside(true)
        // Looked up through the dialog delegate, which holds the inflated content.
        listView = delegate.findViewById(R.id.bottom_sheet_file_list)
        listView?.adapter = ArrayAdapter(context, R.layout.amsc_file_type_item, activity.resources.getStringArray(R.array.amsc_file_types))
        // Uses the type id as the row index, e.g. PDF checks row 1.
        listView?.setItemChecked(fileType.id, true)
        listView?.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            // Maps the tapped row back to the type with that id; a row with no matching id
            // dismisses without a callback.
            FileType.values().forEach {
                if (it.id == position) {
                    itemClickListener.onItemClick(it)
                    return@setOnItemClickListener
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(fileType: FileType)
    }
}
