package com.evernote.messaging.notesoverview.sort

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evernote.messaging.notesoverview.GroupSort
import com.obnevio.scannable.R

/**
 * Offers the sort orders of the shared list, with the current one checked. The picked order goes
 * back to the target fragment's onActivityResult as SortArgs extras; picking the current order
 * again turns its direction round.
 */
class SortOptionsDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val current = SortArgs.from(arguments ?: Bundle()).order
        val types = GroupSort.OrderType.values()
        val labels = types.map {
            when (it) {
                GroupSort.OrderType.BY_DATE_ADDED -> getString(R.string.sort_date_shared)
                GroupSort.OrderType.BY_TITLE -> getString(R.string.title)
                GroupSort.OrderType.BY_SENDER_NAME -> getString(R.string.shared_by)
            }
        }.toTypedArray()

        return AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(labels, types.indexOf(current.orderType)) { dialog, which ->
                    val type = types[which]
                    val order = if (type == current.orderType) current.copy(isReversed = !current.isReversed) else GroupSort(type, false)
                    val extras = Bundle()
                    SortArgs.putOrder(extras, order)
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtras(extras))
                    dialog.dismiss()
                }
                .create()
    }
}
