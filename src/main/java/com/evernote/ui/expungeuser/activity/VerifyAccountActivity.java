/*
 * Shows the verify-account fragment in a generic fragment activity that skips the login check but
 * stays pin-lockable.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.evernote.util.ServiceLocator;

public class VerifyAccountActivity extends EvernoteFragmentActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyAccountActivity.class);
    }

    @Override
    public Dialog buildDialog(int id, int messageId) {
        return super.buildDialog(id, messageId);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyAccountFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, it closes itself if the expunge flag is
        // set and no account is left.
        if (PreviewInfo.INSTANCE.isExpunge().get() && !ServiceLocator.accountManager().hasAccounts()) {
            finish();
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public boolean isNeedCheckLogin() {
        return false;
    }
}
