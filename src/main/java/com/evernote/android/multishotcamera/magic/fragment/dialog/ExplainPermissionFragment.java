/*
 * Explains why a camera or location permission is needed, drawn on the fragment-based material
 * dialog. The Explanation is passed as an argument. In onViewCreated it picks the title, message
 * and button texts. Either button reports the choice to the host's Callback and then dismisses the
 * dialog.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;

public class ExplainPermissionFragment extends MaterialDialogFragment {

    private static final String KEY_EXPLANATION = "KEY_EXPLANATION";

    protected Explanation mExplanation;
    protected Callback mCallback;

    /**
     * Only the enum ordinal is stored. Reordering the constants changes what a saved fragment
     * restores to.
     */
    public static ExplainPermissionFragment create(Explanation explanation) {
        ExplainPermissionFragment fragment = new ExplainPermissionFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_EXPLANATION, explanation.ordinal());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; otherwise the cast throws.
        mCallback = (Callback) context;
    }

    @Override
    public boolean onBackPressed() {
        // For both camera explanations the press is left unhandled (false) and the dialog stays.
        // Other explanations dismiss through the base class and return true.
        return mExplanation == Explanation.CAMERA_DENIED || mExplanation == Explanation.CAMERA ?
                false : super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set by create(), so instances must be built through it.
        mExplanation = Explanation.values()[getArguments().getInt(KEY_EXPLANATION)];
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Explanations made with a message only have no title (id 0) and mLinkSettings true, so
        // the title view is hidden for them.
        if (mExplanation.isLinkSettings()) {
            getTitleView().setVisibility(View.GONE);
        } else {
            getTitleView().setText(mExplanation.getTitleId());
        }

        getMessageView().setText(mExplanation.getMessageId());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is true only when the positive button was clicked.
                mCallback.onPermissionExplained(mExplanation, view.getId() == R.id.textView_positive);
                ExplainPermissionFragment.this.dismiss();
            }
        };

        getPositiveView().setOnClickListener(listener);
        getNegativeView().setOnClickListener(listener);

        // deniedForever is checked first because denied entries also have mLinkSettings true.
        // CAMERA_DENIED shows go-to-settings/cancel, CAMERA shows settings/cancel, and LOCATION
        // shows request-again/deny.
        if (mExplanation.isDeniedForever()) {
            getPositiveView().setText(R.string.amsc_go_to_settings);
            getNegativeView().setText(android.R.string.cancel);
        } else if (mExplanation.isLinkSettings()) {
            getPositiveView().setText(R.string.amsc_settings_string);
            getNegativeView().setText(android.R.string.cancel);
        } else {
            getPositiveView().setText(R.string.amsc_request_again);
            getNegativeView().setText(R.string.amsc_deny);
        }
    }

    /**
     * The constructor picked decides the flags. A message alone, or a message with a boolean,
     * gives no title and mLinkSettings true. A title with a message gives mLinkSettings false and
     * mDeniedForever false.
     */
    public enum Explanation {
        CAMERA(R.string.amsc_permission_explanation_camera_message),
        CAMERA_DENIED(R.string.amsc_permission_denied_explanation_camera_message, true),

        LOCATION(R.string.amsc_permission_explanation_location_title, R.string.amsc_permission_explanation_location_message),
        LOCATION_DENIED(R.string.amsc_permission_denied_explanation_location_message, true);

        @StringRes
        private final int mTitleId;
        @StringRes
        private final int mMessageId;
        private final boolean mDeniedForever;

        private final boolean mLinkSettings;

        Explanation(@StringRes int messageId) {
            this(messageId, false);
        }

        Explanation(@StringRes int messageId, boolean deniedForever) {
            mTitleId = 0;
            mMessageId = messageId;
            mDeniedForever = deniedForever;
            mLinkSettings = true;
        }

        Explanation(@StringRes int titleId, @StringRes int messageId) {
            mTitleId = titleId;
            mMessageId = messageId;
            mDeniedForever = false;
            mLinkSettings = false;
        }

        boolean isDeniedForever() {
            return mDeniedForever;
        }

        boolean isLinkSettings() {
            return mLinkSettings;
        }

        int getMessageId() {
            return mMessageId;
        }

        int getTitleId() {
            return mTitleId;
        }
    }

    public interface Callback {

        void onPermissionExplained(Explanation explanation, boolean gitItATry);
    }
}
