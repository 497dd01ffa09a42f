/*
 * Maps one notes cursor row, in the projection order AccountSizeThread uses, to a new NoteRowData
 * tied to that thread.
 */
package com.evernote.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import database.cursor.CursorMapper;

class NoteRowConverter
  implements CursorMapper<NoteRowData>
{
  final AccountSizeThread thread;
  
  NoteRowConverter(AccountSizeThread paramAccountSizeThread)
  {
    thread = paramAccountSizeThread;
  }
  
  @Override
  @Nullable
  public NoteRowData convert(@NonNull Cursor paramCursor)
  {
    NoteRowData localNoteRowData = new NoteRowData(thread);
    localNoteRowData.guid = paramCursor.getString(0);
    localNoteRowData.title = paramCursor.getString(1);
    localNoteRowData.size = paramCursor.getLong(2);
    localNoteRowData.sizeDelta = paramCursor.getLong(3);
    // Only a stored 1 counts as dirty: 0 gives false, and so would 2.
    localNoteRowData.dirty = paramCursor.getInt(4) == 1;
    return localNoteRowData;
  }
}
