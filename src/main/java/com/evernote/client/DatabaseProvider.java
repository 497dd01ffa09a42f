/*
 * A Dagger factory for an account's SQLiteDatabase whose get() always throws
 * UnsupportedOperationException. Callers must use provideDatabase, which rejects a null database
 * from AccountModule.
 */
package com.evernote.client;

import android.database.sqlite.SQLiteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DatabaseProvider implements Factory<SQLiteDatabase> {
  @Override
  public SQLiteDatabase get() {
    // No account provider is held; use provideDatabase(Account)
    throw new UnsupportedOperationException();
  }

  public static SQLiteDatabase provideDatabase(Account2 account) {
    return Preconditions.checkNotNull(AccountModule.getDatabase(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
