/*
 * Hosts one upsell fragment chosen by the intent action: createFragment returns a
 * DesktopUpsellFragment for the desktop action and null otherwise, and onCreate finishes the
 * activity when no fragment exists. The layout depends on orientation and tablet size. In
 * landscape, setupUpsellButtons wires the activity's header button to the fragment's action hooks
 * or swaps it for header text and icon, because the fragment hides its own button there. Dialogs,
 * titles and the tracking name are forwarded to the fragment.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ScreenUtil;

import logging2.TagLogger;

public class UpsellActivity extends EvernoteFragmentActivity {

    protected static final TagLogger logger = TagLogger.forTag(UpsellActivity.class.getSimpleName());

    /**
     * Set in createFragment and read again in onResume to decide page-view tracking.
     */
    private String mAction;

    private void setupUpsellButtons(final AbstractUpsellFragment fragment) {

        // Custom landscape layout only uses header button and doesn't need to be handled by individual fragments.
        if (ActivityTracker.isLandscape(this)) {
            // Without an action, the header button is hidden and the landscape header text and
            // icon are shown; both are null-checked because findViewById may return null.
            if (!fragment.hasActionButton()) {
                findViewById(R.id.upsell_header_button).setVisibility(View.GONE);
                View headerText = findViewById(R.id.upsell_header_text_landscape);
                View headerIcon = findViewById(R.id.upsell_header_icon_landscape);
                if(headerText != null) {
                    headerText.setVisibility(View.VISIBLE);
                }
                if(headerIcon != null) {
                    headerIcon.setVisibility(View.VISIBLE);
                }
            } else {
                View headerButton = findViewById(R.id.upsell_header_button);
                ImageView buttonIconView = (ImageView) findViewById(R.id.upsell_button_icon);
                TextView buttonTextView = (TextView) findViewById(R.id.upsell_button_text);

                headerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onActionClick();
                    }
                });

                // The icon view is optional here, while the header button and text view are used
                // unchecked.
                if (buttonIconView != null) {
                    buttonIconView.setImageResource(fragment.getImageResId());
                }
                headerButton.setBackgroundResource(fragment.getBackgroundResId());
                buttonTextView.setText(fragment.getButtonTextResId());
            }
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Forwards to the fragment, which builds its own progress dialog for id 1.
        return mMainFragment.buildDialog(id);
    }

    @Override
    public EvernoteFragment createFragment() {
        mAction = getIntent().getAction();

        final AbstractUpsellFragment fragment;

        if ("com.evernote.upsell.desktop".equals(mAction)) {
            fragment = new DesktopUpsellFragment();

        } else {
            logger.warn("Unsupported upsell activity started, action = " + mAction);
            fragment = null;
        }

        return fragment;
    }

    @Override
    public String getGAName() {
        return mMainFragment != null ? mMainFragment.getGAName() : "UpsellActivity";
    }

    @Override
    protected int getLayoutId() {
        int layoutId;

        if (ActivityTracker.isLandscape(this)) {
            if (ScreenUtil.isTablet2()) {
                layoutId = R.layout.upsell_activity_landscape_tablet;
            } else {
                layoutId = R.layout.upsell_activity_landscape_phone;
            }
        } else {
            layoutId = R.layout.upsell_activity;
        }

        return layoutId;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        return mMainFragment != null ? mMainFragment.getTitleCustomView() : null;
    }

    @Override
    public String getTitleText() {
        return mMainFragment != null ? mMainFragment.getTitleText() : null;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMainFragment is read right after super.onCreate; a null fragment from an unsupported
        // action ends the activity before any button setup.
        final AbstractUpsellFragment mainFragment = ((AbstractUpsellFragment) mMainFragment);
        if (mainFragment == null) {
            finish();
            return;
        }
        setupUpsellButtons(mainFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ("com.evernote.upsell.desktop".equals(mAction)) {
            // Logged on every resume, not once per launch.
            com.evernote.client.tracker.Tracker.trackPageView("/desktopPromotion");
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
