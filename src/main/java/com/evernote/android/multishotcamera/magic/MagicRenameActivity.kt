/*
 * Lets the user edit a document name of at most 20 characters and hands the new name back to the
 * caller as an activity result. initUI reads the incoming title, puts it in the edit text and
 * shows the keyboard. afterTextChanged keeps the complete button enabled only while there is text.
 * saveAndExit returns RESULT_OK with the name only when it differs from the starting name.
 * Otherwise the activity finishes without setting a result.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.scannable.R
import kotlinx.android.synthetic.main.amsc_activity_rename.*
import app.logging.LogForest

class MagicRenameActivity : BetterFragmentActivity(), View.OnClickListener, TextWatcher {

    companion object {
        const val EXTRA_RESTORE_TITLE: String = "EXTRA_TITLE"

        private const val DOC_NAME_LENGTH_MAX = 20
    }

    /**
     * Name passed in at start, kept so saveAndExit can tell whether anything changed.
     */
    private var currentDocName = ""

    private fun initUI() {
        amsc_rename_cancel.setOnClickListener(this)
        amsc_rename_complete.setOnClickListener(this)
        // A missing extra becomes an empty string, so the comparison in saveAndExit never sees
        // null.
        currentDocName = intent.getStringExtra(EXTRA_RESTORE_TITLE)
            ?: ""
        // The filter is set before setText, so it also cuts a longer incoming title. A
        // 25-character title shows as its first 20 characters, and saving it then counts as a
        // change.
        amsc_rename_edittext.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(DOC_NAME_LENGTH_MAX))
        amsc_rename_edittext.setText(currentDocName)
        // The watcher is added after setText, so the starting text does not run afterTextChanged.
        // The complete button keeps the state the layout gives it until the first edit.
        amsc_rename_edittext.addTextChangedListener(this)
        showKeyboard()
    }

    private fun saveAndExit() {
        val oldNoteName = currentDocName
        val newNoteName = amsc_rename_edittext.text.toString()

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - newDocName = $newNoteName, oldDocName = $oldNoteName")
        }

        // Strings are compared by content. An unchanged name finishes without setResult, so the
        // caller gets the default RESULT_CANCELED.
        when (newNoteName) {
            oldNoteName -> finish()
            else -> {
                val intent = Intent().apply {
                    // The result key differs from the EXTRA_TITLE key used for input, so the
                    // caller must read "extra_document_title".
                    putExtra("extra_document_title", newNoteName)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // isEmpty is true for null or zero length only, so a name of spaces still enables the
        // button.
        if (TextUtils.isEmpty(s)) {
            amsc_rename_complete.isEnabled = false
            amsc_rename_complete.isClickable = false
        } else {
            amsc_rename_complete.isEnabled = true
            amsc_rename_complete.isClickable = true
        }
    }

    private fun showKeyboard() {
        if (amsc_rename_edittext == null) {
            return
        }

        try {
            with(amsc_rename_edittext) {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }

            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            inputManager.showSoftInput(amsc_rename_edittext, 1)

            // ALWAYS_VISIBLE keeps the keyboard up whenever the window gains focus, not just for
            // this one request.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        } catch (t: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - showKeyboard error $t")
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.amsc_rename_cancel -> {
                finish()
            }

            R.id.amsc_rename_complete -> {
                saveAndExit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initUI, which reaches the views through synthetic
        // properties.
        setContentView(R.layout.amsc_activity_rename)
        initUI()
    }
}
