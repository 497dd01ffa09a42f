/*
 * Shows a modal prompt asking the user to bind a phone number, with its message and analytics
 * events chosen by an integer type passed at construction. onCreate inflates the layout, stops
 * touches outside from closing the dialog, then calls initView, which finds the views, picks the
 * message string and logs the show events. Both buttons are handled in onClick. Cancel only logs
 * and dismisses. Confirm opens the phone-number management page through LoginHelper when an
 * activity is held, then dismisses and logs.
 */
package com.obnevio.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bun.miitmdid.R;
import com.evernote.client.tracker.Tracker;

public class LoginBindMobileDialog extends AlertDialog  implements View.OnClickListener {

    /**
     * Type codes compared against dialogType in initView and onClick; any value not matched there,
     * TYPE_NOTE included, falls through to the note message and the note events.
     */
    public static int TYPE_NOTE = 0;//笔记
    public static int TYPE_WORK_CHAT = 1;//工作群
    public static int TYPE_NOTEBOOK = 2;//笔记本
    public static int TYPE_SHARE_TO_NOTE = 4;
    public static int TYPE_OCR = 3;//OCR


    private int dialogType;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView messageView;
    private Activity activity;

    /**
     * Only this package or subclasses can build it; LoginHelper passes TYPE_NOTE or TYPE_NOTEBOOK.
     * The activity is kept so that confirm can launch the phone-number page for a result from it.
     */
    protected LoginBindMobileDialog(@NonNull Activity context, int type) {
        super(context, R.style.CommonDialog);
        this.dialogType = type;
        this.activity = context;
    }

    private void initView() {

        messageView = findViewById(R.id.message);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        // tracker and from start with the note defaults, and only some branches below override
        // them; e.g. TYPE_NOTEBOOK logs (share_note, show_adding_phone_guide, share_note) and then
        // (share_note, share_single_notebook, "").
        String tracker = "share_single_note";

        int messageId;
        String from = "share_note";
        if (dialogType == TYPE_WORK_CHAT) {
            messageId = R.string.bind_phone_for_work_group_message;
            from = "work_chat";
        } else if (dialogType == TYPE_NOTEBOOK) {
            from = "share_note";
            messageId = R.string.bind_phone_for_single_notebook_message;
            tracker = "share_single_notebook";
        } else if (dialogType == TYPE_SHARE_TO_NOTE) {
            messageId = R.string.bind_phone_for_share_to_note_message;
        } else if (dialogType == TYPE_OCR) {
            messageId = com.evernote.android.multishotcamera.R.string.ocr_mobile_bind_dialog_message;
        } else {
            messageId = R.string.bind_phone_for_note_message;
        }

        // OCR logs one event in its own category; every other type logs the two share_note events.
        if (dialogType == TYPE_OCR) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "verify_phone_number");
        } else {
            Tracker.trackEvent("share_note", "show_adding_phone_guide", from);
            Tracker.trackEvent("share_note", tracker, "");
        }

        messageView.setText(messageId);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (dialogType == TYPE_WORK_CHAT) {
                    Tracker.trackEvent("share_note", "adding_phone_guide_chat", "cancel");
                } else if (dialogType == TYPE_OCR) {
                    Tracker.trackEvent("ocr", "click_cancel", "verify_phone_number");
                } else {
                    Tracker.trackEvent("share_note", "adding_phone_guide_note", "cancel");
                }
                dismiss();
                break;
            case R.id.confirm:
                if (activity != null) {
                    // openPhoneNumberManagement passes an empty from, so the opened URL carries no
                    // from parameter.
                    LoginHelper.openPhoneNumberManagement(activity);
                }
                dismiss();
                if (dialogType == TYPE_WORK_CHAT) {
                    Tracker.trackEvent("share_note", "adding_phone_guide_chat", "confirm");
                } else if (dialogType == TYPE_OCR) {
                    Tracker.trackEvent("ocr", "click_add_number", "verify_phone_number");
                } else {
                    Tracker.trackEvent("share_note", "adding_phone_guide_note", "confirm");
                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_bind_mobile_dialog_layout);
        setCanceledOnTouchOutside(false);
        // initView must follow setContentView, since its findViewById lookups find nothing before
        // the layout is set.
        initView();
    }
}
