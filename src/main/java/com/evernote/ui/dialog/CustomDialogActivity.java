package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.MotionInterceptor;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.UsageSessionTracker;

import logging2.TagLogger;

/**
 * Base for dialog-styled activities. Subclasses fill the optional fields and then call initViews;
 * a touch outside the dialog finishes the activity.
 */
public abstract class CustomDialogActivity extends LockableActivity implements MotionInterceptor {

    protected static final TagLogger LOG = TagLogger.forClass(CustomDialogActivity.class);

    /**
     * Id of the layout resource
     */
    protected int layoutResId = R.layout.dialog_base;

    /**
     * Optional title. If it is empty, the title views are hidden.
     */
    protected String title = null;

    /**
     * Optional message. It is only shown if it is not empty.
     */
    protected String message = null;

    /**
     * Optional positive button text. If it is empty, the positive button is hidden.
     */
    protected String positiveText = null;

    /**
     * Optional negative button text. If it is empty, the negative button is hidden.
     */
    protected String negativeText = null;

    /**
     * Optional positive button click listener
     */
    protected View.OnClickListener positiveListener = null;

    /**
     * Optional negative button click listener
     */
    protected View.OnClickListener negativeListener = null;

    /**
     * The interceptable root layout of the materiel dailog
     */
    protected InterceptableRelativeLayout rootLayout = null;

    /**
     * The dialog container which is touchable
     */
    protected ViewGroup dialogContainer = null;

    /**
     * The Textview for the title. Only set when a title is given.
     */
    protected TextView titleView = null;

    /**
     * the textview for the message. If message is still null the view wont be available.
     */
    protected TextView messageView = null;

    /**
     * Optional positive button, if present in the layout
     */
    protected Button positiveButton = null;

    /**
     * Optional negative button, if present in the layout
     */
    protected Button negativeButton = null;

    /**
     * Finishes the activity when the touch is outside of the dialog.
     */
    @Override
    public boolean interceptTouch(final MotionEvent event) {
        Rect touchRect = new Rect();
        dialogContainer.getGlobalVisibleRect(touchRect);
        boolean touchOnDialog = touchRect.contains((int) event.getRawX(), (int) event.getRawY());
        TagLogger.verbose("touch is on dialog? =" + touchOnDialog);

        if (!touchOnDialog) {
            finish();
        }
        // Always reports false to the root layout, whether or not the activity is finishing.
        return false;
    }

    /**
     * Inits the views.
     */
    protected void initViews() {
        // Must run after the text fields are set, since each view's visibility is decided from
        // them here. Calling it again sets the content view again.
        setContentView(layoutResId);
        rootLayout = findViewById(R.id.base_layout);
        rootLayout.setTouchInterceptor(this);

        dialogContainer = findViewById(R.id.date_picker_dialog);

        // Title
        if (!TextUtils.isEmpty(title)) {
            titleView = findViewById(androidx.media.R.id.title);
            titleView.setText(title);
        } else {
            // Remove all dialog views
            View titleTemplate = findViewById(R.id.title_template);
            if (titleTemplate != null) {
                titleTemplate.setVisibility(View.GONE);
            }
            View title = findViewById(androidx.media.R.id.title);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            View topPanel = findViewById(R.id.topPanel);
            if (topPanel != null) {
                topPanel.setVisibility(View.GONE);
            }
        }

        // MESSAGE
        if (!TextUtils.isEmpty(message)) {
            messageView = findViewById(com.bun.miitmdid.R.id.message);
            messageView.setText(message);
        }

        // BUTTONS
        positiveButton = (Button) findViewById(R.id.quick_note_save);
        if (positiveButton != null) {
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveListener);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }
        negativeButton = findViewById(R.id.quick_note_cancel);
        if (negativeButton != null) {
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create, so returning to the dialog is recorded
        // too.
        UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
    }

}
