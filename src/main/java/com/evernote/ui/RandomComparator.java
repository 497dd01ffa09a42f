/*
 * Orders workspace objects by System.identityHashCode rather than by any content, so the resulting
 * order depends on object identity and differs between runs.
 */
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
  
  /**
   * Returns 0 when both arguments are the same instance.
   */
  @Override
  public int compare(WorkspaceDataObject paramWorkspaceDataObject1, WorkspaceDataObject paramWorkspaceDataObject2)
  {
    // Arbitrary but consistent order, taken from the identity hash of each argument.
    return Integer.compare(System.identityHashCode(paramWorkspaceDataObject1), System.identityHashCode(paramWorkspaceDataObject2));
  }
}
