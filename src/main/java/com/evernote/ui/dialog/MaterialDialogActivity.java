package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.MotionInterceptor;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.widget.TextAppearanceSpan2;
import com.evernote.util.TextHelper;

import logging2.TagLogger;

/**
 * Provides basic functionality required to build a Material Dialog.
 */
public abstract class MaterialDialogActivity extends LockableActivity implements MotionInterceptor {

    protected static final TagLogger LOG = TagLogger.forClass(MaterialDialogActivity.class);

    /**
     * The interceptable root layout of the materiel dialog
     */
    protected InterceptableRelativeLayout rootLayout = null;

    /**
     * The dialog container which is touchable
     */
    protected ViewGroup dialogContainer = null;

    /**
     * The scrollable container view
     */
    protected ScrollView scrollView = null;

    /**
     * Sets the negative button text and click listener
     *
     * @param negativeText     The text
     * @param negativeListener the listener
     */
    protected void setNegativeButton(CharSequence negativeText, View.OnClickListener negativeListener) {
        setViewText(R.id.negative_button, negativeText);
        findViewById(R.id.negative_button).setOnClickListener(negativeListener);
    }

    /**
     * Calls {@link MaterialDialogActivity#setPositiveButton(CharSequence, View.OnClickListener)} with a string resource
     *
     * @param textResId        Text resource
     * @param positiveListener Click listener
     */
    protected void setPositiveButtonRes(@StringRes int textResId, @Nullable View.OnClickListener positiveListener) {
        setPositiveButton(getString(textResId), positiveListener);
    }

    /**
     * Sets the positive button text and click listener
     *
     * @param positiveText     The text
     * @param positiveListener the listener
     */
    protected void setPositiveButton(CharSequence positiveText, View.OnClickListener positiveListener) {
        setViewText(R.id.positive_button, positiveText);
        findViewById(R.id.positive_button).setOnClickListener(positiveListener);
    }

    /**
     * Sets the title text
     *
     * @param titleStringRes the string resource id
     */
    protected TextView setTitleRes(@StringRes int titleStringRes) {
        return setDialogTitle(getString(titleStringRes));
    }

    /**
     * Sets the title text
     *
     * @param titleString the title string
     */
    protected TextView setDialogTitle(CharSequence titleString) {
        return (TextView) setViewText(androidx.media.R.id.title, titleString);
    }

    /**
     * Sets the text of the given view and makes it visible.
     */
    protected View setViewText(int viewId, CharSequence text) {
        // This lets setters run at any point after the activity is created; initViews does nothing
        // once rootLayout exists.
        initViews();
        final View view = findViewById(viewId);
        ((TextView) view).setText(text);
        // The view is shown even when the text is empty or null; nothing here hides a part again.
        view.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public boolean interceptTouch(final MotionEvent event) {
        Rect touchRect = new Rect();
        dialogContainer.getGlobalVisibleRect(touchRect);
        boolean touchOnDialog = touchRect.contains((int) event.getRawX(), (int) event.getRawY());

        if (!touchOnDialog) {
            // Outside taps go through dismiss, so that dismissal is recorded just like the back
            // button.
            dismiss();
        }
        return false;
    }

    /**
     * Inits the views. May be called more than once.
     */
    protected void initViews() {
        // Repeated calls keep the same content view and the text already filled in.
        if (rootLayout != null) {
            return;
        }
        // Subclasses choose the layout through getLayoutId. It must contain base_layout, since the
        // root is cast and used without a null check.
        setContentView(getLayoutId());
        rootLayout = findViewById(R.id.base_layout);
        rootLayout.setTouchInterceptor(this);

        // Either may be null if the layout lacks it; interceptTouch relies on dialogContainer
        // being present.
        dialogContainer = findViewById(R.id.date_picker_dialog);
        scrollView = findViewById(R.id.scroll_view);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    protected void dismiss() {
        // A null key means the dismissal is not persisted; the activity still finishes.
        final MessageCards.DialogType dialog = getMessageKey();
        if (dialog != null) {
            MessageManager
                    .getInstance2()
                    .setDialogState(dialog, MessageCards.CardState.DISMISSED);
        }
        finish();
    }

    /**
     * Returns the dialog message text view or {@code null}
     */
    protected TextView getMessageView() {
        return (TextView) findViewById(com.bun.miitmdid.R.id.message);
    }

    /**
     * Sets the dialog message.
     */
    protected TextView setMessageRes(@StringRes int id) {
        return setMessage(getString(id));
    }


    /**
     * Sets the dialog message.
     */
    protected TextView setMessage(CharSequence msg) {
        return setMessageWithLinks(msg, false);
    }

    /**
     * Sets the dialog message.
     */
    protected TextView setMessageWithLinks(CharSequence msg, boolean linksClickable) {
        TextView view = (TextView) setViewText(com.bun.miitmdid.R.id.message, msg);
        if (linksClickable) {
            // Link spans only respond to taps with LinkMovementMethod; without it they display but
            // do nothing.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    public TextView setFormattedMessage(String body,
                                        @StringRes int subString,
                                        TextAppearanceSpan2 bodySpan,
                                        TextAppearanceSpan2 textSpan) {
        // getString throws for an unknown resource id, so subString must be valid even when body
        // is empty.
        String sub = getString(subString);
        // Highlighting needs both texts; otherwise body is shown as is, including when it is null.
        if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(sub)) {
            CharSequence text = TextHelper.highlightText(body, sub, bodySpan, textSpan);
            return setMessage(text);
        } else {
            return setMessage(body);
        }
    }

    /**
     * Calls {@link MaterialDialogActivity#setNegativeButton(CharSequence, View.OnClickListener)} with a string resource
     *
     * @param textResId        Text resource
     * @param negativeListener Click listener
     */
    protected void setNegativeButtonRes(@StringRes int textResId, @Nullable View.OnClickListener negativeListener) {
        setNegativeButton(getString(textResId), negativeListener);
    }

    /**
     * Returns the layout id used as the content view of the dialog
     *
     * @return Layout id
     */
    protected int getLayoutId() {
        return R.layout.dialog_base_border;
    }

    /**
     * Returns the keys that is to be used with MessageManager to persist the state of this dialog
     */
    public abstract MessageCards.DialogType getMessageKey();
}
