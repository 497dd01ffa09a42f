package com.evernote.ui

import android.view.View

/**
 * Represents entries at the bottom of the notebook list that allow the user to remove the associated notebook(s)
 * from their current space/view.
 */
class RemoveFromSpaceFooter(val listener: View.OnClickListener) : ExpandableNotebookItem("", "", emptyList())
