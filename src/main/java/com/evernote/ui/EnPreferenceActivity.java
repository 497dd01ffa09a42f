/*
 * Base preference activity that keeps one account for its screens and passes every started intent
 * through the account plugin so the account id goes along. The account starts as the
 * active-or-default account when the object is constructed and changes only through setAccount,
 * which updates both the field and the plugin. Permission results go to PermissionManager before
 * the platform handles them. mbIsExited becomes true in onDestroy and is exposed through isExited.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;

public class EnPreferenceActivity extends AppCompatPreferenceActivity implements AppAccountProviderPlugin.AccountAwareHost, ActivityHost {

    protected static final TagLogger LOGGER = TagLogger.forClass(EnPreferenceActivity.class);

    @NonNull
    private Account2 mAccount = 
            ServiceLocator.accountManager().getActiveOrDefault();

    private final AppAccountProviderPlugin<EnPreferenceActivity> mAccountProviderPlugin;

    protected boolean mbIsExited = false;

    public EnPreferenceActivity() {
        // The plugin is built in the constructor with this as its host, so it is ready before any
        // lifecycle callback.
        mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);
    }

    @Override
    @NonNull
    public final Account2 getAccount() {
        return mAccount;
    }

    @Override
    @CallSuper
    protected void onNewIntent(final Intent intent) {
        // The plugin sees the new intent before the superclass handles it.
        mAccountProviderPlugin.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    @Override
    public Activity self() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mbIsExited = true;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        // Always true. onActiveAccountChanged below does nothing, so an account change reaches
        // this activity only through setAccount.
        return true;
    }

    @Override
    public void onActiveAccountChanged(@NonNull final Account2 account) {
        // no-op
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // PermissionManager receives the result before the superclass callback runs.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void setAccount(@NonNull final Account2 account, boolean notify) {
        // getAccount reads only this field. The plugin receives the account and the notify flag
        // separately.
        mAccount = account;
        mAccountProviderPlugin.setAccount(account, notify);
    }

    @Override
    public void startActivities(final Intent[] intents, final Bundle options) {
        // Every intent in the batch passes through attachAccountId before any of them is started.
        for (final Intent intent : intents) {
            mAccountProviderPlugin.attachAccountId(intent);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, @Nullable Bundle options) {
        // The intent returned by attachAccountId is the one passed on, here and in the two
        // overrides below.
        super.startActivityForResult(mAccountProviderPlugin.attachAccountId(intent), requestCode, options);
    }

    @Override
    public void startActivityFromChild(final Activity child, Intent intent, final int requestCode, final Bundle options) {
        super.startActivityFromChild(child, mAccountProviderPlugin.attachAccountId(intent), requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, final int requestCode, final Bundle options) {
        return super.startActivityIfNeeded(mAccountProviderPlugin.attachAccountId(intent), requestCode, options);
    }
}
