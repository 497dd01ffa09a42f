/*
 * Shows a full-screen dialog after a note is saved. It names the signed-in account and offers to
 * finish, go back or open the notes app. Each button click is logged to AnalyticsTracker under the
 * save_to_yxbj_success event, with the trackLabel given at construction. onCreate also logs a show
 * event that carries the note guid. The complete button starts the scanner again through
 * ActivityListener. The open button starts the com.obnevio app if it is installed, and otherwise
 * opens its app-store page.
 */
package com.obnevio.library.ocr.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsTracker
import com.obnevio.library.ocr.R
import app.launcher.AppStoreLauncher
import app.launcher.NotesAppLauncher
import scanner.api.ActivityListener
import scanner.api.ScannerApi
import java.util.HashMap

/**
 * 保存成功弹窗
 */
class OcrSaveNoteSuccessDialog(
    val activity: Activity,
    val trackLabel: String,
    private val noteGuid: String) : AlertDialog(activity, R.style.FullScreenDialogTheme) {

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.ocr_save_note_success_toolbar)!!
        toolbar.setNavigationOnClickListener(this::onNavigationClicked)

        val accountName = ScannerApi.ScannerApiHolder.get().getAccountName()
        val descTxt = findViewById<TextView>(R.id.ocr_save_note_success_desc)!!
        val descFormat = context.getString(R.string.ocr_dialog_save_note_success_desc)
        // The string resource is a format pattern that takes the account name as its one argument.
        val descText = String.format(descFormat, accountName)
        descTxt.text = descText

        val continueOcrButton = findViewById<TextView>(R.id.ocr_save_note_success_btn_complete)!!
        continueOcrButton.setOnClickListener(this::onCompleteClicked)

        val returnButton = findViewById<TextView>(R.id.ocr_save_note_success_btn_back)!!
        returnButton.setOnClickListener(this::onReturnClicked)

        val openInNoteAppButton = findViewById<TextView>(R.id.btn_open_with_yxbj)!!
        openInNoteAppButton.setOnClickListener(this::onOpenInNoteAppClicked)
    }

    private fun onNavigationClicked(button: View) {
        this.dismiss()
    }

    /**
     * Closes first, then logs the done click, then starts the scanner again from the owning
     * activity.
     */
    private fun onCompleteClicked(button: View) {
        this.dismiss()
        AnalyticsTracker.trackEvent("save_to_yxbj_success", "click_done", trackLabel)

        ActivityListener.ActivityListenerHolder.get().launchScanner(activity)
    }

    private fun onReturnClicked(button: View) {
        dismiss()
        AnalyticsTracker.trackEvent("save_to_yxbj_success", "click_return", trackLabel)
    }

    /**
     * Unlike the other buttons, this one leaves the dialog open while the notes app or store page
     * is started.
     */
    private fun onOpenInNoteAppClicked(button: View) {
        AnalyticsTracker.trackEvent("save_to_yxbj_success", "click_open_in_yxbj", trackLabel)
        openNoteApp()
    }

    /**
     * It checks that the package is installed before asking for its launch intent. A missing app
     * therefore leads to the store page and not to a silent no-op.
     */
    private fun openNoteApp() {
        // 判断是否安装
        if (!NotesAppLauncher.isPackageInstalled(activity, "com.obnevio")) {
            // 跳转至应用商店
            AppStoreLauncher.openAppStoreDetail(activity, "com.obnevio")
            return
        }
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing is started.
        val intent = activity.packageManager.getLaunchIntentForPackage("com.obnevio")
        if (intent != null) {
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_dialog_save_note_success)

        // initView runs after setContentView, so the views it looks up exist.
        initView()
        // 进行note guid上报
        val map = HashMap<String, String>()
        // The note guid goes out as the note_id parameter of the show event.
        map["note_id"] = noteGuid
        AnalyticsTracker.logEvent("save_to_yxbj_success", "show", trackLabel, map)
    }
}
