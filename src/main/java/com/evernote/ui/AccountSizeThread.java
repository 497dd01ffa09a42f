/*
 * Reports account storage for debugging. It toasts the account's storage-used figure, then queries
 * every note and notebook row of the handler's account through the content provider. It writes one
 * debug log line per row between dashed separators. NoteRowConverter and NotebookRowConverter turn
 * each cursor row into a NoteRowData or NotebookRowData. Any exception along the way ends the
 * report with an "error" toast and a warning log.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ToastUtils;

import java.util.List;

import logging2.TagLogger;

class AccountSizeThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  AccountSizeThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    try
    {
      ToastUtils.showLongText("Account.Size is " + handler.activity.getAccount().getAccountInfo().getStorageUsed() + ". Check logs for details.");
      Evernote.getAppContext();
      // The converter reads columns by position, so this projection order (guid, title, size,
      // size_delta, dirty) must match its indices 0 to 4.
      List notes = ProviderQueries.uriQuery(ScannableUris.Notes.notesUri).setProjection(new String[] { "guid", "title", "size", "size_delta", "dirty" }).buildFor(handler.activity.getAccount()).toList(new NoteRowConverter(this));
      List notebooks = ProviderQueries.uriQuery(ScannableUris.Notebooks.notebooksUri).setProjection(new String[] { "guid", "name", "size" }).buildFor(handler.activity.getAccount()).toList(new NotebookRowConverter(this));
      TagLogger logger = TestPreferenceActivity.LOGGER;
      logger.debug("---------------------------------------------------------");
      logger.debug("Notes:");
      for (NoteRowData localNoteRowData : (List<NoteRowData>) notes)
      {
        TestPreferenceActivity.LOGGER.debug("\tguid = " + localNoteRowData.guid + ", title = " + localNoteRowData.title + ", size = " + localNoteRowData.size + ", delta = " + localNoteRowData.sizeDelta + ", dirty = " + localNoteRowData.dirty);
      }
      TagLogger logger1 = TestPreferenceActivity.LOGGER;
      logger1.debug("\n");
      logger1.debug("Notebooks:");
      for (NotebookRowData localNotebookRowData : (List<NotebookRowData>) notebooks)
      {
        TestPreferenceActivity.LOGGER.debug("\tguid = " + localNotebookRowData.guid + ", name = " + localNotebookRowData.name + ", size = " + localNotebookRowData.size);
      }
      TestPreferenceActivity.LOGGER.debug("---------------------------------------------------------");
    }
    catch (Exception localException)
    {
      // Rows already logged stay in the log; the report simply stops at the failing step.
      ToastUtils.showLongText("error");
      TestPreferenceActivity.LOGGER.warn(localException);
    }
  }
}
