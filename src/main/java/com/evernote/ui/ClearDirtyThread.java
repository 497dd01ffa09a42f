/*
 * Calls ProviderUtils.clearCacheForUri on the notes URI for the active account, with the selection
 * dirty=0 and the content clear type, then toasts "Done!".
 */
package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

class ClearDirtyThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  ClearDirtyThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    try
    {
      ProviderUtils.clearCacheForUri(ScannableUris.Notes.notesUri, "dirty=0", false, ProviderUtils.ClearType.CLEAR_TYPE_CONTENT, new ContentValues(), ServiceLocator.accountManager().getActiveAccount(), null, "testpref");
      ToastUtils.showLongText("Done!");
      return;
    }
    catch (Throwable localThrowable)
    {
      // Throwable is caught, so errors too are only logged; no toast is shown on failure.
      TestPreferenceActivity.LOGGER.error("error", localThrowable);
    }
  }
}
