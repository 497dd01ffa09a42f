package com.evernote.database.dao

import app.sync.model.NotebookModel
import app.sync.model.WorkspaceModel

/**
 * A newly created workspace together with the notebook that backs it.
 */
data class CreateWorkspaceResult(val workspace: WorkspaceModel, val backingNotebook: NotebookModel)
