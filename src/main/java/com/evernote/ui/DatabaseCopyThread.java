/*
 * On a background thread, copies the account's database file to the external directory given by
 * StorageMigrator and logs the destination path.
 */
package com.evernote.ui;

import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.util.FileUtils2;

import java.io.File;

import app.account.StorageMigrator;

class DatabaseCopyThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  DatabaseCopyThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    try
    {
      EnPreferenceActivity activity = handler.activity;
      File localFile1 = new File(AccountDatabaseHelper.resolveDbFilePath(activity, activity.getAccount().getAccountInfo()));
      // If the database file does not exist, nothing is copied or logged.
      if (localFile1.exists())
      {
        // The millisecond timestamp in the file name keeps repeated copies from overwriting each
        // other.
        File localFile2 = new File(StorageMigrator.getInstance().getExternalDirPath(handler.activity), "NotesDatabase_" + System.currentTimeMillis() + ".sqlite");
        FileUtils2.copyFile(localFile1, localFile2);
        TestPreferenceActivity.LOGGER.debug("db file copied to: " + localFile2);
      }
      return;
    }
    catch (Exception localException)
    {
      TestPreferenceActivity.LOGGER.error("Couldn't move DB", localException);
    }
  }
}
