/*
 * Shows the bound-phone verification fragment in a generic, pin-lockable fragment activity;
 * createIntent builds a plain intent with no extras.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;

public class VerifyBindedPhoneActivity extends EvernoteFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyBindedPhoneActivity.class);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyBindedPhoneFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
