/*
 * Sends one preference update to the note store, mapping the business-notebook preference key to
 * an empty list and using a session built for the handler's account. On success it records the
 * returned int as the account's last error code, clears the stored error message and detail, and
 * posts ToastSuccessRunnable to the UI thread. Any exception posts ToastErrorRunnable instead.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notestore.NoteStoreClient;

class BusinessNotebookSyncTask
  implements Runnable
{
  final PreferenceClickHandler handler;
  
  BusinessNotebookSyncTask(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    Map<String, List<String>> preferences = new HashMap<>();
    preferences.put("evernote.business.notebook", new ArrayList<>());
    try
    {
      EvernoteSession localEvernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), handler.activity.getAccount().getAccountInfo());
      NoteStoreClient noteStore = null;
      try
      {
        noteStore = localEvernoteSession.getSyncConnection().getClient();
        int i = noteStore.updatePreferences(localEvernoteSession.getAuthenticationToken(), preferences);
        handler.activity.getAccount().getAccountInfo().setLastErrorCode(i);
        handler.activity.getAccount().getAccountInfo().setLastErrorMessage(null);
        handler.activity.getAccount().getAccountInfo().setLastErrorDetail(null);
        handler.activity.runOnUiThread(new ToastSuccessRunnable(this));
      }
      finally
      {
        // noteStore stays null if getting the client throws, so the close is skipped then; the
        // exception still reaches the outer catch.
        if (noteStore != null) {
          HashUtil.closeQuietly(noteStore);
        }
      }
    }
    catch (Exception localException)
    {
      handler.activity.runOnUiThread(new ToastErrorRunnable(this));
    }
  }
}
