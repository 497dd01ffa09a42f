/*
 * Plain holder for one note row's guid, title, size, size delta and dirty flag.
 */
package com.evernote.ui;

class NoteRowData
{
  String guid;
  boolean dirty;
  long size;
  long sizeDelta;
  String title;
  final AccountSizeThread thread;
  
  NoteRowData(AccountSizeThread paramAccountSizeThread)
  {
    thread = paramAccountSizeThread;
  }
}
