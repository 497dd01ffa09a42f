package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

/**
 * A parent fragment that takes the option picked in TemplateOptionsBottomDialogFragment, together
 * with the id of the popup request.
 */
interface DialogResultListener {

    fun onOptionsPopupResult(dialogId: String, option: OptionsPopupOption)
}
