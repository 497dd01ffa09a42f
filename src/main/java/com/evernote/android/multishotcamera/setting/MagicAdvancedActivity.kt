/*
 * Shows the advanced settings screen: a "recent" switch stored under RECENT_SWITCH_STATE, links to
 * the log and legal screens, and a feedback dialog. onCreate asks MagicPresenter for the document
 * list and stores the response in mDocumentList, then wires the views. mDocumentList is shared by
 * the load callback, the switch listener and the delete callbacks. Turning the switch off while
 * that list is non-empty opens a confirmation dialog. Confirming saves the off state and deletes
 * the listed documents, while cancelling writes the on state back and turns the switch on again.
 */
package com.evernote.android.multishotcamera.setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.evernote.android.multishotcamera.DeleteCallback
import com.evernote.android.multishotcamera.LoadCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.OrderType
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.setting.view.ItemWithArrowRight
import com.evernote.android.multishotcamera.setting.view.ItemWithSwitch
import com.obnevio.scannable.MagicLogActivity
import com.obnevio.scannable.connector.IAppCameraConnector

import com.evernote.Evernote

import java.util.ArrayList

class MagicAdvancedActivity : AppCompatActivity() {
    /**
     * One shared empty list stands for "no documents", both before loading and after a delete.
     */
    private val mEmptyList: List<Document> = ArrayList(0)
    /**
     * Until the load callback sets it, the switch can be turned off without a prompt and nothing
     * is deleted.
     */
    private var mDocumentList = mEmptyList

    /**
     * Only reached from the confirmation dialog, where isChecked is false, so !isChecked stores
     * true and turns the switch back on, undoing the user's toggle.
     */
    private fun cancelCloseOperation(isChecked: Boolean) {
        MagicPref.setBoolean(this@MagicAdvancedActivity,
                "RECENT_SWITCH_STATE",
                !isChecked)
        findViewById<ItemWithSwitch>(R.id.amsc_settings_advanced_recents).setSwitchOn(!isChecked)
    }

    /**
     * On this path isChecked is false, so the pref is saved as off before every document in the
     * loaded list is handed to deleteDocuments.
     */
    private fun handleCloseOperation(isChecked: Boolean) {
        MagicPref.setBoolean(this@MagicAdvancedActivity,
                "RECENT_SWITCH_STATE",
                isChecked)
        val application = application
        MagicPresenter.getInstance(application).deleteDocuments(mDocumentList,
                callback = object : DeleteCallback {
                    override fun onFailure() {
                        // The list is cleared on both outcomes, so a later toggle off no longer
                        // prompts or deletes until the screen loads the list again.
                        mDocumentList = mEmptyList
                    }

                    override fun onSuccess() {
                        mDocumentList = mEmptyList
                    }
                })
    }

    private fun initDocument() {
        val application = application
        // Documents are requested newest first, and each response replaces the stored list.
        MagicPresenter.getInstance(application).getDocumentList(OrderType.CREATE_DESC, object : LoadCallback {
            override fun onResponse(documentList: List<Document>) {
                mDocumentList = documentList
            }
        })
    }

    private fun initView() {
        // When the pref has never been written, the switch starts on.
        val isRecentSwitchOpen =
                MagicPref.getBoolean(this@MagicAdvancedActivity, "RECENT_SWITCH_STATE", true)
        findViewById<ItemWithSwitch>(R.id.amsc_settings_advanced_recents).setSwitchOn(
                isRecentSwitchOpen)
        findViewById<ItemWithSwitch>(R.id.amsc_settings_advanced_recents)
                .setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener {
                    override fun onCheckedChanged(isChecked: Boolean) {
                        // Only a switch to off with documents loaded needs confirmation; turning
                        // on, or off with an empty list, is saved at once.
                        if (!isChecked && !mDocumentList.isEmpty()) {
                            showConfirmCloseDialog(isChecked)
                        } else {
                            MagicPref.setBoolean(this@MagicAdvancedActivity,
                                    "RECENT_SWITCH_STATE",
                                    isChecked)
                        }
                    }
                })
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_log)
                .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                    override fun onClick() {
                        // Lazily create the connector through the application's factory
                        if (IAppCameraConnector.Holder.connector == null) {
                            // The application object must implement IAppCameraConnector.Factory,
                            // or this cast throws ClassCastException.
                            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                        }
                        // If the factory returned null, the click ends in a NullPointerException
                        // instead of opening the log screen.
                        if (IAppCameraConnector.Holder.connector != null) {
                            startActivity(Intent(this@MagicAdvancedActivity,
                                    MagicLogActivity::class.java))
                        } else {
                            throw NullPointerException()
                        }
                    }
                })
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_legal)
                .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                    override fun onClick() {
                        val intent = Intent()
                        intent.setClass(this@MagicAdvancedActivity, MagicLegalActivity::class.java)
                        startActivity(intent)
                    }
                })
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_feedback)
                .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                    override fun onClick() {
                        showFeedBackDialog()
                    }
                })
        findViewById<ImageView>(R.id.amsc_settings_advanced_back).setOnClickListener {
            finish()
        }
    }

    private fun showConfirmCloseDialog(isChecked: Boolean) {
        // Cancelable: dismissing with back or outside is treated like the cancel button, so the
        // switch and the pref are restored to on.
        AlertDialog.Builder(this).setCancelable(true).setMessage(R.string.amsc_close_recent_tip)
                .setOnCancelListener { cancelCloseOperation(isChecked) }
                .setPositiveButton(R.string.amsc_close_recent_confirm) { di, i ->
                    di.dismiss()
                    // Confirming commits the off state and deletes the loaded documents.
                    handleCloseOperation(isChecked)
                }
                .setNegativeButton(R.string.amsc_cancel) { di, i ->
                    di.dismiss()
                    // The cancel button takes the same restore path as dismissing the dialog.
                    cancelCloseOperation(isChecked)
                }
                .create()
                .show()
    }

    private fun showFeedBackDialog() {
        // Both buttons only dismiss the dialog; nothing is sent or stored.
        AlertDialog.Builder(this).setCancelable(true).setMessage(R.string.amsc_feedback_tip)
                .setPositiveButton(R.string.amsc_confirm_btn) { di, i ->
                    di.dismiss()
                }
                .setNegativeButton(R.string.amsc_cancel) { di, i ->
                    di.dismiss()
                }
                .create()
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_settings_advanced)
        // The document load is started before the listeners exist, so its response can be stored
        // before the user can toggle the switch.
        initDocument()
        initView()
    }
}
