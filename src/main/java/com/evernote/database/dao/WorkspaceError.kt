/*
 * Lists workspace error codes: none, a badly formatted name, or a badly formatted description.
 */
package com.evernote.database.dao

enum class WorkspaceError {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC
}
