/*
 * Builds a dialog from an inflated layout that it creates on demand, so callers can set the title,
 * buttons or a custom view before the dialog is shown. Every lookup goes through the overridden
 * findViewById, which inflates the layout on first use and searches the custom view before the
 * layout. onCreate then installs the layout as content and picks one of two states: the custom
 * view sits in the button container and the message is hidden, or the message is shown and the
 * button container is hidden.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.R;

public class ActionDialog extends Dialog {

    private int layoutRes = R.layout.white_dialog;
    private Activity activity;

    /**
     * Null until initViews runs; every path that needs views checks it and inflates first.
     */
    private ViewGroup container;

    private TextView titleView;
    private TextView messageView;
    private ViewGroup buttonContainer;
    private TextView positiveButton;
    private TextView negativeButton;
    private View customView;

    /**
     * The activity is kept for its layout inflater and for resolving string resource ids.
     */
    public ActionDialog(Activity activity) {
        super(activity, R.style.MessageCardDialog);
        this.activity = activity;
    }

    private ViewGroup initViews() {
        // Assigned before the lookups below, so their calls to the overridden findViewById see a
        // non-null container and do not call initViews again. Inflating with a null root leaves
        // the view without a parent until setContentView.
        container = (ViewGroup) activity.getLayoutInflater().inflate(layoutRes, null, false);
        titleView = (TextView) this.findViewById(R.id.title);
        messageView = (TextView) this.findViewById(com.bun.miitmdid.R.id.message);
        buttonContainer = (ViewGroup) this.findViewById(R.id.action_dialog_button_container);
        positiveButton = (TextView) this.findViewById(com.evernote.android.multishotcamera.R.id.positive_button);
        negativeButton = (TextView) this.findViewById(com.evernote.android.multishotcamera.R.id.negative_button);
        return container;
    }

    public TextView getNegativeButton() {
        // Looked up on each call rather than read from the cached field, so a view with the same
        // id inside the custom view takes precedence.
        return (TextView) this.findViewById(com.evernote.android.multishotcamera.R.id.negative_button);
    }

    public TextView getPositiveButton() {
        return (TextView) this.findViewById(com.evernote.android.multishotcamera.R.id.positive_button);
    }

    public TextView getTitleView() {
        return (TextView) this.findViewById(R.id.title);
    }

    /**
     * Before the layout is inflated this only stores the view, and onCreate attaches it later.
     * Afterwards it replaces whatever the button container holds.
     */
    public void setCustomView(final View customView) {
        this.customView = customView;
        if (container != null) {
            buttonContainer.removeAllViews();
            buttonContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public TextView setNegativeButton(final int textId, final View.OnClickListener listener) {
        return setNegativeButton(this.activity.getString(textId), listener);
    }

    public TextView setNegativeButton(final CharSequence text, final View.OnClickListener listener) {
        // This lookup inflates the layout if needed, so the button can be configured before the
        // dialog is shown. The button is made visible and returned so the caller can style it
        // further.
        final TextView negativeButton = this.getNegativeButton();
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return negativeButton;
    }

    public TextView setPositiveButton(final int textId, final View.OnClickListener listener) {
        return this.setPositiveButton(this.activity.getString(textId), listener);
    }

    public TextView setPositiveButton(final CharSequence text, final View.OnClickListener listener) {
        final TextView positiveButton = this.getPositiveButton();
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return positiveButton;
    }

    @Override
    public View findViewById(final int id) {
        // Lookups work before onCreate because they search the inflated tree and never the window.
        if (container == null) {
            initViews();
        }

        if (container.getId() == id) {
            return container;
        }

        if (customView != null) {
            final View view = customView.findViewById(id);
            if (view != null) {
                return view;
            }
        }

        return container.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the case where no setter or lookup has inflated the layout yet.
        if (container == null) {
            initViews();
        }
        this.setContentView(container);

        if (customView != null) {
            // A custom view set after inflation is already inside the button container; a view
            // that already has a parent cannot be added again, so it is attached only when it has
            // none.
            if (customView.getParent() == null && container != null) {
                buttonContainer.removeAllViews();
                buttonContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            messageView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's title view rather than the window title.
        getTitleView().setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        this.setTitle(this.activity.getString(titleId));
    }
}
