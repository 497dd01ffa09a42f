/*
 * Builds an explicit Intent through chained calls and then launches it, either plainly or for a
 * result. Each chained method changes the one Intent held by the builder and returns the same
 * builder, so the calls can come in any order before start or startForResult.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import java.io.Serializable;

public class ActivityIntentBuilder {

    final Intent intent;

    /**
     * The target class is resolved against the application context, so a builder can be created
     * before any activity context is available.
     */
    public ActivityIntentBuilder(Class<? extends Activity> clazz) {
        this.intent = new Intent();
        this.intent.setClass(Evernote.getAppContext(), clazz);
    }

    public static ActivityIntentBuilder of(Class<? extends Activity> clazz) {
        return new ActivityIntentBuilder(clazz);
    }

    /**
     * Returns the live intent rather than a snapshot, so later builder calls still change what the
     * caller holds.
     */
    public Intent getIntent() {
        return intent;
    }

    public void start(Context context) {
        context.startActivity(this.intent);
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(this.intent, requestCode);
    }

    /**
     * A null account adds no extra and leaves any account already on the intent unchanged.
     */
    public ActivityIntentBuilder withAccount(@Nullable Account2 account) {
        if (account != null) {
            ServiceLocator.accountManager().putAccountIntentExtra(this.intent, account);
        }
        return this;
    }

    public ActivityIntentBuilder withData(Uri data) {
        this.intent.setData(data);
        return this;
    }

    /**
     * A null value is skipped rather than stored, so an extra set earlier under the same name
     * survives.
     */
    public ActivityIntentBuilder putExtra(String name, Serializable serializable) {
        if(serializable != null) {
            this.intent.putExtra(name, serializable);
        }
        return this;
    }

    public ActivityIntentBuilder putExtra(String name, String value) {
        if(value != null) {
            this.intent.putExtra(name, value);
        }
        return this;
    }

    public ActivityIntentBuilder addFlags(int flags) {
        this.intent.addFlags(flags);
        return this;
    }
}
