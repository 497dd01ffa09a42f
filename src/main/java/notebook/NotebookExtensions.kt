/*
 * Converts a RemoteNotebook to and from API objects and database rows. applyNotebook copies server
 * metadata from a Notebook into the model. toContentValues flattens the model into column/value
 * pairs, and toLinkedNotebook builds an API LinkedNotebook from it. Because only non-null fields
 * are written, a partly filled model produces a partial row.
 */
package notebook

import android.content.ContentValues

import com.evernote.client.NotebookFlags
import com.evernote.client.SyncService

import account3.LinkedNotebook
import account3.Notebook

/**
 * a convenience method to update metadata from a complete Notebook from the API.
 */
fun RemoteNotebook.applyNotebook(notebook: Notebook) {
    shareName = notebook.name
    stack = notebook.recipientSettings.stack
    // contactFor passes a null contact name to SyncService.getContactName, while
    // NotebookMapper.fromBusinessNotebook passes the notebook's own contact name.
    contact = notebook.contactFor()
    notebookUsn = notebook.updateSequenceNum
    // Only true when the notebook is published and also carries business notebook data; a
    // published notebook whose businessNotebook is null stays false.
    publishedToBusiness = notebook.isPublished && notebook.businessNotebook != null
    permissions = NotebookFlags.toFlags(notebook.restrictions)
    serviceCreated = notebook.serviceCreated
    serviceUpdated = notebook.serviceUpdated
    // This uses the same reminder rule as NotebookMapper.fromBusinessNotebook, so refreshing from
    // the API gives the same level that a fresh import would.
    subscriptionSettings = NotebookMapper.resolveReminderMode(notebook)
    notebookGuid = notebook.guid
}

/**
 * builds the contact of this notebook without a known contact name
 */
private fun Notebook.contactFor() = SyncService.getContactName(this, null)

fun RemoteNotebook.toContentValues(): ContentValues {
    val values = ContentValues()

    // Each nullable field is put only when it is non-null, so a null leaves its column out of the
    // map rather than storing NULL; an update with this map leaves those columns unchanged.
    guid?.let { values.put("guid", guid) }
    usn?.let { values.put("usn", usn) }
    shareName?.let { values.put("share_name", shareName) }
    userName?.let { values.put("user_name", userName) }
    shardId?.let { values.put("shard_id", shardId) }
    sharedNotebookGlobalId?.let { values.put("share_key", sharedNotebookGlobalId) }
    uri?.let { values.put("uri", uri) }
    uploaded?.let { values.put("uploaded", uploaded) }
    syncMode?.let { values.put("sync_mode", syncMode) }
    notebookGuid?.let { values.put("notebook_guid", notebookGuid) }
    noteStoreUrl?.let { values.put("notestore_url", noteStoreUrl) }
    webPrefixUrl?.let { values.put("web_prefix_url", webPrefixUrl) }
    stack?.let { values.put("stack", stack) }
    dirty?.let { values.put("dirty", dirty) }
    permissions?.let { values.put("permissions", permissions) }
    // A businessId of 0 is treated like null: businessId = 0 writes no business_id key, while 42
    // writes 42.
    businessId?.takeIf { it != 0 }?.let { values.put("business_id", businessId) }
    // subscriptionSettings is non-null, so subscription_settings is always present, holding its
    // value field.
    subscriptionSettings.value.let { values.put("subscription_settings", it) }
    areSubscriptionSettingsDirty?.let { values.put("are_subscription_settings_dirty", areSubscriptionSettingsDirty) }
    shareId?.let { values.put("share_id", shareId) }
    userId?.let { values.put("user_id", userId) }
    needsCatchUp?.let { values.put("needs_catch_up", needsCatchUp) }
    noteCount?.let { values.put("note_count", noteCount) }
    nbOrder?.let { values.put("nb_order", nbOrder) }
    linkedUpdateCount?.let { values.put("linked_update_count", linkedUpdateCount) }
    contact?.let { values.put("contact", contact) }
    userLastUpdated?.let { values.put("user_last_updated", userLastUpdated) }
    publishedToBusiness?.let { values.put("published_to_business", publishedToBusiness) }
    shareNameDirty?.let { values.put("share_name_dirty", shareNameDirty) }
    stackDirty?.let { values.put("stack_dirty", stackDirty) }
    downloaded?.let { values.put("downloaded", downloaded) }
    nameStringGroup?.let { values.put("name_string_group", nameStringGroup) }
    nameNumVal?.let { values.put("name_num_val", nameNumVal) }
    stackStringGroup?.let { values.put("stack_string_group", stackStringGroup) }
    stackNumVal?.let { values.put("stack_num_val", stackNumVal) }
    remoteSource?.let { values.put("remote_source", remoteSource) }
    notebookUsn?.let { values.put("notebook_usn", notebookUsn) }
    serviceCreated?.let { values.put("service_created", serviceCreated) }
    serviceUpdated?.let { values.put("service_updated", serviceUpdated) }

    return values
}

/**
 * projects this model as a LinkedNotebook.
 */
fun RemoteNotebook.toLinkedNotebook(): LinkedNotebook {
    val ln = LinkedNotebook()
    ln.guid = guid
    // usn and businessId are assigned only when non-null, otherwise LinkedNotebook keeps its own
    // defaults; the other fields are assigned directly, nulls included.
    usn?.let { ln.updateSequenceNum = it }
    ln.shareName = shareName
    ln.username = userName
    ln.shardId = shardId
    ln.sharedNotebookGlobalId = sharedNotebookGlobalId
    ln.uri = uri
    ln.noteStoreUrl = noteStoreUrl
    ln.webApiUrlPrefix = webPrefixUrl
    ln.stack = stack
    businessId?.let { ln.businessId = it }

    return ln
}
