package com.evernote.messaging.notesoverview.shortcut

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evernote.util.ServiceLocator
import com.evernote.util.ShortcutUtils
import com.obnevio.scannable.R

/**
 * Asks for a name, then puts a home-screen shortcut that opens the current screen again: the
 * host activity with the extras from ShortcutArgs, for the account from AccountArgs.
 */
class CreateShortcutDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        val nameField = EditText(requireContext())
        nameField.setSingleLine(true)
        nameField.setText(ShortcutArgs.getScreenTitle(args))

        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.create_shortcut_title)
                .setView(nameField)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    val account = ServiceLocator.accountManager().getAccountFromBundle(args) ?: ServiceLocator.accountManager().activeOrDefault
                    val intent = Intent(requireContext(), requireActivity().javaClass)
                            .putExtras(ShortcutArgs.getExtras(args))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    ShortcutUtils.createShortcut(account, nameField.text.toString(), intent, R.drawable.shortcut_default, null, true)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .create()
    }
}
