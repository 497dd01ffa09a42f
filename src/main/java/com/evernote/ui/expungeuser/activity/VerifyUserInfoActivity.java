/*
 * Shows the user-info verification fragment, carrying the expunge parameters under the same key
 * the password screen uses. It skips the login check and stays pin-lockable.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;

import api.auth.ExpungeUserParam;

public class VerifyUserInfoActivity extends EvernoteFragmentActivity {
    public static Intent createIntent(Context context, ExpungeUserParam expungeParam) {
        Intent intent = new Intent(context, VerifyUserInfoActivity.class);
        // This putExtra overload compiles only because ExpungeUserParam is Parcelable or
        // Serializable.
        intent.putExtra("expunge_user_param_extra", expungeParam);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyUserInfoFragment();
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
