/*
 * Plain holder for one notebook row's guid, name and size, as logged by AccountSizeThread.
 */
package com.evernote.ui;

class NotebookRowData
{
  String guid;
  String name;
  long size;
  final AccountSizeThread thread;
  
  NotebookRowData(AccountSizeThread paramAccountSizeThread)
  {
    thread = paramAccountSizeThread;
  }
}
