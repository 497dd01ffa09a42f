/*
 * Full-screen variant that puts the reset steps under toolbars whose navigation button steps back.
 * From the first step it dismisses; from a later step it returns to the identity step.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.R;
import com.evernote.util.ActionBarUtils;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment {

    Toolbar primaryToolbar;
    Toolbar secondaryToolbar;
    Toolbar tertiaryToolbar;

    /**
     * Gives the toolbar its title and a back handler that reads currentTag.
     */
    private void setupToolbar(Toolbar toolbar) {
        ActionBarUtils.setToolbarTitle(activity, toolbar, activity.getString(R.string.reset_password), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentTag) {
                case RESET_FRAGMENT_TAG:
                    dismissAllowingStateLoss();
                    break;
                case MOBILE_RESET_VERIFY_TAG:
                    showStep(RESET_FRAGMENT_TAG);
                    currentTag = RESET_FRAGMENT_TAG;
                    break;
                case MOBILE_RESET_FINAL_TAG:
                    showStep(RESET_FRAGMENT_TAG);
                    break;
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Presets rootView to a container layout, so the parent skips its own inflation and finds
        // the step panels by id inside this container.
        rootView = (ViewGroup) inflater.inflate(R.layout.empty_toolbar_container, container, false);
        View view = super.createView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) view;
        primaryToolbar = rootView.findViewById(R.id.primary_toolbar);
        secondaryToolbar = rootView.findViewById(R.id.secondary_toolbar);
        tertiaryToolbar = rootView.findViewById(R.id.tertiary_toolbar);
        // All three toolbars share the same back behaviour.
        setupToolbar(primaryToolbar);
        setupToolbar(secondaryToolbar);
        setupToolbar(tertiaryToolbar);
        return rootView;
    }

    @Override
    protected boolean isFullScreenDialog() {
        return true;
    }
}
