/*
 * Holds one notebook row as read by NotebookCursorMapper, in either the local or the remote
 * layout.
 */
package app.sync.model

/**
 * Every property is a nullable var defaulting to null. A null can therefore mean the field is not
 * read for that layout, such as size on a remote row, or that it was never set.
 */
data class NotebookModel(
    var guid: String? = null,
    var isRemote: Boolean? = null,
    var remoteGuid: String? = null,
    var name: String? = null,
    var usn: Int? = null,
    var dirty: Boolean? = null,
    var stack: String? = null,
    var offline: Boolean? = null,
    var published: Boolean? = null,
    var publishedUri: String? = null,
    var publishedDescription: String? = null,
    var noteCount: Int? = null,
    var nbOrder: Long? = null,
    var deleted: Boolean? = null,
    var size: Int? = null,
    var downloaded: Boolean? = null,
    var syncMode: Int? = null,
    var permissions: Int? = null,
    var nameStringGroup: String? = null,
    var nameNumVal: Int? = null,
    var stackStringGroup: String? = null,
    var stackNumVal: Int? = null
)
