/*
 * Handles a successful workspace creation: it toasts the name, description and visibility captured
 * at construction, then requests a manual sync.
 */
package com.evernote.ui;

import com.evernote.client.SyncService;
import com.evernote.database.dao.CreateWorkspaceResult;
import com.evernote.util.ToastUtils;

import io.reactivex.functions.Consumer;
import workspace.WorkspaceVisibility;

class SpaceCreatedConsumer
  implements Consumer<CreateWorkspaceResult>
{
  final PreferenceClickHandler handler;
  final String name;
  final String description;
  final WorkspaceVisibility type;
  
  SpaceCreatedConsumer(PreferenceClickHandler paramPreferenceClickHandler, String paramString1, String paramString2, WorkspaceVisibility paramWorkspaceVisibility)
  {
    handler = paramPreferenceClickHandler;
    name = paramString1;
    description = paramString2;
    type = paramWorkspaceVisibility;
  }
  
  @Override
  public void accept(CreateWorkspaceResult paramCreateWorkspaceResult)
    throws Exception
  {
    // type must be non-null here, since type.name() is called; a null name or description prints
    // as "null".
    ToastUtils.showLongText("created space: " + name + " desc: " + description + " type = " + type.name());
    SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "sync after test call");
  }
}
