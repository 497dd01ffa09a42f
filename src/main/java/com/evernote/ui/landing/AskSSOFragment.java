/*
 * Asks the user whether to sign in through single sign-on for their organization, and shows the
 * organization name of the active or default account. Choosing standard sign-in clears the
 * bootstrap info and tells the host to exit right away. Choosing SSO opens SSOLegacyWebActivity,
 * and any result it returns leads to the same clearing and exit. While resumed, the fragment
 * registers itself as the host's current fragment and records when it was shown. On destroy it
 * clears that registration.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;

import api.auth.BootstrapProfile;
import logging2.TagLogger;

/**
 * @param <T> The activity to attach this {@link com.evernote.ui.landing.BaseAuthFragment} to must be a {@link BetterFragmentActivity} and must
 * implement the {@link LandingActionHandler} interface.
 */
public class AskSSOFragment <T extends BetterFragmentActivity & LandingActionHandler> extends BaseAuthFragment<T> {

    protected static final TagLogger LOG = TagLogger.forTag(AskSSOFragment.class.getSimpleName());
    private ImageView logoImage;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BootstrapManager.getInstance().setBootstrapInfoWrapper(null);
        BootstrapManager.getInstance().reset();
        ((LandingActionHandler) this.activity).exitActivityOnSuccessfulLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle savedInstanceState) {

        View flipper = inflater.inflate(R.layout.ask_sso_view_flipper, root, false);
        Account2 act = ServiceLocator.accountManager().getActiveOrDefault();

        TextView dialogSsoOrg = flipper.findViewById(R.id.dialog_sso_org);
        // The organization name from the account info fills the sso_ask_sso_info string.
        dialogSsoOrg.setText(Evernote.getAppContext().getString(R.string.sso_ask_sso_info, act.getAccountInfo().getOrganizationName()));

        flipper.findViewById(R.id.ask_new_sso_button).setOnClickListener(clickListener);
        flipper.findViewById(R.id.standard_sign_in_button).setOnClickListener(clickListener);

        logoImage = flipper.findViewById(R.id.landing_logo);

        BootstrapProfile profile = BootstrapManager.getInstance().getSelectedProfile();
        // With no selected profile, the logo is left as the layout sets it. Only the profile named
        // "Evernote-China" gets the alternate logo.
        if (profile != null) {
            if ("Evernote-China".equals(profile.getName())) {
                logoImage.setImageResource(R.drawable.enlogo200px_china);
            } else {
                logoImage.setImageResource(R.drawable.enlogo200px);
            }
        }

        return flipper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LandingActionHandler) this.activity).setCurrentFragment(null);
        // created is written while holding lock, so other code that synchronizes on the same lock
        // sees the new value.
        synchronized (lock) {
            created = true;
        }
        LOG.debug("onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/checkSSOAuth");
        ((LandingActionHandler) this.activity).setCurrentFragment(this);

        // Stores the current time in milliseconds as the moment the SSO dialog was last shown,
        // updated on every resume.
        PrefKeys.lastSsoNeededDialogShownTimestamp.setValue(System.currentTimeMillis());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ask_new_sso_button:
                    Intent intent = new Intent(activity.getApplicationContext(), SSOLegacyWebActivity.class);
                    intent.putExtra("SOURCE_KEY", "AskSSOFragment");
                    // Request code 2 is passed here, but onActivityResult handles every result
                    // alike.
                    startActivityForResult(intent, 2);
                    break;
                case R.id.standard_sign_in_button:
                    // These calls clear the bootstrap state in the same order as onActivityResult,
                    // and then the host is told to exit.
                    BootstrapManager.getInstance().setBootstrapInfoWrapper(null);
                    BootstrapManager.getInstance().reset();
                    ((LandingActionHandler) activity).exitActivityOnSuccessfulLogin();
                    break;
            }
        }
    };
}
