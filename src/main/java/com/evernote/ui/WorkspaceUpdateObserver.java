/*
 * Receives the result of a workspace update: on success it toasts the workspace name and requests
 * a manual sync, and an error is logged and toasted.
 */
package com.evernote.ui;

import com.evernote.client.SyncService;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.MaybeObserver;

class WorkspaceUpdateObserver
  implements MaybeObserver<WorkspaceDataObject>
{
  final PreferenceClickHandler handler;
  
  WorkspaceUpdateObserver(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  /**
   * An empty Maybe ends here with no toast and no sync.
   */
  @Override
  public void onComplete() {}
  
  @Override
  public void onError(Throwable paramThrowable)
  {
    TestPreferenceActivity.LOGGER.error("error!!!", paramThrowable);
    ToastUtils.showLongText("ERROROROROR!!");
  }
  
  /**
   * The disposable is not kept, so the subscription cannot be cancelled from this observer.
   */
  @Override
  public void onSubscribe(Disposable paramDisposable) {}
  
  @Override
  public void onSuccess(WorkspaceDataObject paramWorkspaceDataObject)
  {
    ToastUtils.showLongText("updated workspace " + paramWorkspaceDataObject.getWorkspace().getName());
    SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "sync after test call");
  }
}
