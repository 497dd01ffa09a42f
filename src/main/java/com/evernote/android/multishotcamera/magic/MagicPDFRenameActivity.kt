/*
 * Lets the user edit a document title passed in through EXTRA_RESTORE_TITLE and returns the edited
 * title to the caller under "extra_document_title". onCreate builds the screen through initUI,
 * which fills the field and then calls showKeyboard. Each edit enables or disables the done
 * button, and onClick sends done to saveAndExit and cancel straight to finish. currentDocName
 * holds the shortened starting title, set in initUI and compared against in saveAndExit.
 */
package com.evernote.android.multishotcamera.magic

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
import android.widget.EditText
import android.widget.TextView
import app.logging.LogForest
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class MagicPDFRenameActivity : BetterFragmentActivity(), View.OnClickListener, TextWatcher {

    private var currentDocName: String = ""

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_document_rename)
        initUI()
        TrackingHelper.trackEvent("pdf_rename", "show", "")
    }

    private fun initUI() {
        findViewById<TextView>(R.id.amsc_rename_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_rename_complete).setOnClickListener(this)

        currentDocName = intent.getStringExtra(EXTRA_RESTORE_TITLE) ?: ""
        // Strips the last 4 characters, e.g. "Receipt.pdf" (11) becomes "Receipt" (7). A title
        // under 4 characters, and that includes the empty fallback above, becomes empty.
        currentDocName = currentDocName.subSequence(0, (currentDocName.length - 4).coerceAtLeast(0)).toString()
        // The filter is set before setText, so a restored title longer than 200 characters is cut
        // to 200 when it is put in the field.
        findViewById<EditText>(R.id.amsc_rename_edittext).filters =
            arrayOf(InputFilter.LengthFilter(DOC_NAME_LENGTH_MAX))
        findViewById<EditText>(R.id.amsc_rename_edittext).setText(currentDocName)
        // The listener is added after setText, so the initial fill does not run afterTextChanged,
        // and the done button keeps its state from the layout until the first edit.
        findViewById<EditText>(R.id.amsc_rename_edittext).addTextChangedListener(this)
        showKeyboard()
    }

    private fun saveAndExit() {
        val oldDocName = currentDocName
        val newDocName = findViewById<EditText>(R.id.amsc_rename_edittext).text.toString()

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "newDocName = $newDocName, oldDocName = $oldDocName")
        }

        // An unchanged title finishes without setResult, so the caller gets the default
        // RESULT_CANCELED and no title extra.
        if (newDocName == oldDocName) {
            finish()
            return
        }
        // An empty title returns without finishing, leaving the screen open. This check matters
        // when the title starts out empty, because the done button has not yet been disabled by
        // afterTextChanged.
        if (TextUtils.isEmpty(newDocName)) {
            return
        }
        val intent = Intent()
        intent.putExtra("extra_document_title", newDocName)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showKeyboard() {
        if (findViewById<EditText>(R.id.amsc_rename_edittext) == null) {
            return
        }
        try {
            findViewById<EditText>(R.id.amsc_rename_edittext)?.also {
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                it.requestFocus()
            }
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(findViewById(R.id.amsc_rename_edittext), InputMethodManager.SHOW_IMPLICIT)
            // Asking for the keyboard to be always visible also covers the case where
            // showSoftInput has no effect because the window does not have focus yet.
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        } catch (e: Throwable) {
            // Any failure is only logged, and the screen stays usable without the keyboard.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "showKeyboard error $e")
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(e: Editable?) {
        // Both enabled and clickable are toggled together, so an empty field leaves no way to
        // press done.
        if (TextUtils.isEmpty(e)) {
            findViewById<TextView>(R.id.amsc_rename_complete).isEnabled = false
            findViewById<TextView>(R.id.amsc_rename_complete).isClickable = false
        } else {
            findViewById<TextView>(R.id.amsc_rename_complete).isEnabled = true
            findViewById<TextView>(R.id.amsc_rename_complete).isClickable = true
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_rename_cancel -> {
                TrackingHelper.trackEvent("pdf_rename", "click_cancel", "")
                finish()
            }
            R.id.amsc_rename_complete -> {
                TrackingHelper.trackEvent("pdf_rename", "click_done", "")
                saveAndExit()
            }
        }
    }

    companion object {
        /**
         * Callers put the starting title under this key. The result uses a different key,
         * "extra_document_title".
         */
        const val EXTRA_RESTORE_TITLE = "EXTRA_TITLE"
        private const val DOC_NAME_LENGTH_MAX = 200
    }
}
