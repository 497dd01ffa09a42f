/*
 * Shows the password verification fragment and is started through createIntent, which adds the
 * user name and expunge parameters as extras. Like the account check screen, it skips the login
 * check, stays pin-lockable, and closes itself on resume once the expunge flag is set and no
 * account is left.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;
import com.evernote.util.ServiceLocator;

import api.auth.ExpungeUserParam;

public class VerifyPasswordActivity extends EvernoteFragmentActivity {

    public static Intent createIntent(Context context, String userName, ExpungeUserParam expungeParam) {
        Intent intent = new Intent(context, VerifyPasswordActivity.class);
        // The extra keys are plain strings, so the code that reads them must use the same names.
        intent.putExtra("user_name_extra", userName);
        intent.putExtra("expunge_user_param_extra", expungeParam);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyPasswordFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PreviewInfo.INSTANCE.isExpunge().get() && !ServiceLocator.accountManager().hasAccounts()) {
            finish();
        }
    }

    @Override
    public boolean isNeedCheckLogin() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
