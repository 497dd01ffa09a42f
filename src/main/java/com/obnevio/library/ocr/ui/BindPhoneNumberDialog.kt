/*
 * Shows a full-screen dialog built from ocr_dialog_bind_phone_number, with a toolbar back arrow, a
 * cancel button and a bind button. onCreate sets the layout before initView, because the
 * findViewById calls only find the views once the content is set. The back arrow and cancel both
 * just dismiss. Bind clears the scanner session through ScannerApi and then dismisses.
 */
package com.obnevio.library.ocr.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.obnevio.library.ocr.R
import scanner.api.ScannerApi

/**
 * 绑定手机号对话框
 */
class BindPhoneNumberDialog(context: Context) : AlertDialog(context, R.style.FullScreenDialogTheme) {

    private fun initView() {
        // The !! makes a layout without these ids fail at once in onCreate, instead of leaving a
        // button unwired.
        val toolbar = findViewById<Toolbar>(R.id.ocr_bind_phone_toolbar)!!
        toolbar.setNavigationOnClickListener(this::onNavigationClicked)

        val cancelButton = findViewById<TextView>(R.id.ocr_bind_phone_btn_cancel)!!
        cancelButton.setOnClickListener(this::onCancelClicked)

        val bindButton = findViewById<TextView>(R.id.ocr_bind_phone_btn_bind)!!
        bindButton.setOnClickListener(this::onBindClicked)
    }

    private fun onNavigationClicked(button: View) {
        this.dismiss()
    }

    private fun onCancelClicked(button: View) {
        this.dismiss()
    }

    /**
     * The session is cleared before the dialog closes. Nothing else here runs on bind.
     */
    private fun onBindClicked(button: View) {
        ScannerApi.ScannerApiHolder.get().clearSession()
        this.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_dialog_bind_phone_number)

        initView()
    }
}
