/*
 * Maps one notebooks cursor row to a NotebookRowData, reading guid, name and size from columns 0,
 * 1 and 2; these must match the projection AccountSizeThread queries with.
 */
package com.evernote.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import database.cursor.CursorMapper;

class NotebookRowConverter
  implements CursorMapper<NotebookRowData>
{
  final AccountSizeThread thread;
  
  NotebookRowConverter(AccountSizeThread paramAccountSizeThread)
  {
    thread = paramAccountSizeThread;
  }
  
  @Override
  @Nullable
  public NotebookRowData convert(@NonNull Cursor paramCursor)
  {
    // A new object is built for every row, so rows share no state.
    NotebookRowData localNotebookRowData = new NotebookRowData(thread);
    localNotebookRowData.guid = paramCursor.getString(0);
    localNotebookRowData.name = paramCursor.getString(1);
    localNotebookRowData.size = paramCursor.getLong(2);
    return localNotebookRowData;
  }
}
