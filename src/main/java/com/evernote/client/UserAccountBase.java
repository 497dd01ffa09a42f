/*
 * Account2 subclass built from an AppAccountInfo; it supplies that info, a database helper from
 * AccountDatabaseHelper and a private SharedPreferences file named after the account id.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.AccountDatabaseHelper;

import java.io.IOException;

class UserAccountBase extends Account2 {
    private final AppAccountInfo accountInfo;

    UserAccountBase(@NonNull AppAccountInfo accountInfo) {
        this(accountInfo, true);
    }

    /**
     * The account type from the info is passed to the Account2 constructor together with
     * refreshAvatar; the one-argument constructor passes true for it.
     */
    UserAccountBase(@NonNull AppAccountInfo accountInfo, boolean refreshAvatar) {
        super(accountInfo.getAccountType(), refreshAvatar, true);
        this.accountInfo = accountInfo;
    }

    @Override
    @NonNull
    protected AppAccountInfo createAccountInfo() {
        return this.accountInfo;
    }

    @Override
    @NonNull
    protected SQLiteOpenHelper createDatabaseHelper() throws IOException {
        return AccountDatabaseHelper.getInstance3(Evernote.getAppContext(), this);
    }

    @Override
    @NonNull
    protected SharedPreferences createPreferences() {
        // Example: an account whose getId() returns 5 reads and writes the preference file named
        // 5.
        return Evernote.getAppContext().getSharedPreferences(String.valueOf(getId()), Context.MODE_PRIVATE);
    }
}
