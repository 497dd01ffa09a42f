/*
 * Alters a workspace for testing. It appends a random digit to the name, sets the description from
 * the new name plus another digit, and flips the visibility. It then saves the workspace and
 * returns it as re-read from the notebook DAO.
 */
package com.evernote.ui;

import com.evernote.database.dao.WorkspaceDataObject;

import io.reactivex.functions.Function;
import app.sync.model.WorkspaceMapper;
import app.sync.model.WorkspaceModel;
import workspace.WorkspaceVisibility;

class WorkspaceDiscoverableFunction
  implements Function<WorkspaceDataObject, WorkspaceDataObject>
{
  final PreferenceClickHandler handler;
  
  WorkspaceDiscoverableFunction(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public WorkspaceDataObject apply(WorkspaceDataObject paramWorkspaceDataObject)
    throws Exception
  {
    WorkspaceModel localWorkspaceModel = WorkspaceMapper.INSTANCE.wrapWorkspace(paramWorkspaceDataObject.getWorkspace());
    // (int)(Math.random() * 10) yields 0 to 9, so "Team" becomes for example "Team3", and the
    // description then "Team37".
    localWorkspaceModel.setName(localWorkspaceModel.getName() + (int)(Math.random() * 10.0D));
    localWorkspaceModel.setDescriptionText(localWorkspaceModel.getName() + (int)(Math.random() * 10.0D));
    boolean inviteOnly = WorkspaceVisibility.INVITE_ONLY.equals(localWorkspaceModel.getWorkspaceType());
    WorkspaceVisibility discoverable = WorkspaceVisibility.DISCOVERABLE;
    // An invite-only workspace becomes discoverable; any other becomes invite-only.
    localWorkspaceModel.setWorkspaceType(inviteOnly ? discoverable : WorkspaceVisibility.INVITE_ONLY);
    // blockingAwait and blockingGet hold the calling thread until the save and the reload finish,
    // so the returned object reflects the stored state.
    handler.activity.getAccount().getNotebookDao().saveWorkspaceModel(localWorkspaceModel).blockingAwait();
    return (WorkspaceDataObject)handler.activity.getAccount().getNotebookDao().getWorkspaceData(paramWorkspaceDataObject.getWorkspace().getGuid()).blockingGet();
  }
}
