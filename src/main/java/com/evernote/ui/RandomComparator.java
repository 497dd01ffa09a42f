package com.evernote.ui;

import com.evernote.database.dao.WorkspaceDataObject;

import java.util.Comparator;

class RandomComparator
  implements Comparator<WorkspaceDataObject>
{
  final PreferenceClickHandler handler;
  
  RandomComparator(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public int compare(WorkspaceDataObject paramWorkspaceDataObject1, WorkspaceDataObject paramWorkspaceDataObject2)
  {
    // Random result from -4 to 4, independent of the arguments; e.g. 0.87 gives 3.7, truncated to
    // 3.
    return (int)((Math.random() - 0.5D) * 10.0D);
  }
}
