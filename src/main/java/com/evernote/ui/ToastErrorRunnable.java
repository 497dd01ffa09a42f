/*
 * Runs on the UI thread after BusinessNotebookSyncTask fails and shows the failure toast, unless
 * the activity has been destroyed in the meantime.
 */
package com.evernote.ui;

import android.widget.Toast;
import com.evernote.util.ToastUtils;

class ToastErrorRunnable
  implements Runnable
{
  final BusinessNotebookSyncTask task;
  
  ToastErrorRunnable(BusinessNotebookSyncTask paramBusinessNotebookSyncTask)
  {
    task = paramBusinessNotebookSyncTask;
  }
  
  @Override
  public void run()
  {
    if (!task.handler.activity.isDestroyed()) {
      ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_SHORT);
    }
  }
}
