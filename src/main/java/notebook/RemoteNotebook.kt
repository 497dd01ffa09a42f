/*
 * Maps one database row of notebook sharing and sync data into a Kotlin value object. The
 * secondary constructor reads the cursor's current row by column name. It turns integer flags into
 * Booleans and a stored integer into a NotificationLevel. The companion's cursorFactory wraps that
 * constructor as a CursorMapper so row-mapping code can build these objects. Every property
 * defaults to null, or to NONE for subscription settings, so callers can also build partial
 * instances with named arguments.
 */
package notebook

import android.database.Cursor
import database.cursor.CursorMapper
import model.codes.NotificationLevel

/**
 * As a data class, its equality, hashCode and copy cover every primary constructor property. The
 * var properties can change after construction, which changes equality and hash, so an instance
 * mutated while held as a map key or in a hash-based set will no longer be found there.
 */
data class RemoteNotebook(
        var guid: String? = null,
        val usn: Int? = null,
        var shareName: String? = null,
        val userName: String? = null,
        val shardId: String? = null,
        val sharedNotebookGlobalId: String? = null,
        val uri: String? = null,
        val uploaded: Long? = null,
        val syncMode: Int? = null,
        var notebookGuid: String? = null,
        val noteStoreUrl: String? = null,
        val webPrefixUrl: String? = null,
        var stack: String? = null,
        val dirty: Boolean? = null,
        var permissions: Int? = null,
        val businessId: Int? = null,
        var subscriptionSettings: NotificationLevel = NotificationLevel.NONE,
        val areSubscriptionSettingsDirty: Boolean? = null,
        val shareId: Int? = null,
        val userId: Int? = null,
        var needsCatchUp: Boolean? = null,
        val noteCount: Int? = null,
        val nbOrder: Long? = null,
        var linkedUpdateCount: Int? = null,
        var contact: String? = null,
        val userLastUpdated: Int? = null,
        var publishedToBusiness: Boolean? = null,
        val shareNameDirty: Boolean? = null,
        val stackDirty: Boolean? = null,
        val downloaded: Boolean? = null,
        val nameStringGroup: String? = null,
        val nameNumVal: Int? = null,
        val stackStringGroup: String? = null,
        val stackNumVal: Int? = null,
        val remoteSource: Int? = null,
        var notebookUsn: Int? = null,
        var serviceUpdated: Long? = null,
        var serviceCreated: Long? = null) {

    // Reads only the row the cursor currently points at and does not move it, so the caller must
    // position it first. The numeric getters return primitives, so Int and Long properties built
    // here are never null, unlike the String ones, which take getString's result as is. Flags are
    // true only for a stored 1: a stored 2 gives false. sharedNotebookGlobalId comes from the
    // share_key column. An unknown subscription value, for which fromValue returns null, falls
    // back to NONE. A column missing from the result set gives index -1, which is passed straight
    // to the getter.
    constructor(cursor: Cursor) : this(
            guid = cursor.getString(cursor.getColumnIndex("guid")),
            usn = cursor.getInt(cursor.getColumnIndex("usn")),
            shareName = cursor.getString(cursor.getColumnIndex("share_name")),
            userName = cursor.getString(cursor.getColumnIndex("user_name")),
            shardId = cursor.getString(cursor.getColumnIndex("shard_id")),
            sharedNotebookGlobalId = cursor.getString(cursor.getColumnIndex("share_key")),
            uri= cursor.getString(cursor.getColumnIndex("uri")),
            uploaded = cursor.getLong(cursor.getColumnIndex("uploaded")),
            syncMode = cursor.getInt(cursor.getColumnIndex("sync_mode")),
            notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid")),
            noteStoreUrl = cursor.getString(cursor.getColumnIndex("notestore_url")),
            webPrefixUrl = cursor.getString(cursor.getColumnIndex("web_prefix_url")),
            stack = cursor.getString(cursor.getColumnIndex("stack")),
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1,
            permissions = cursor.getInt(cursor.getColumnIndex("permissions")),
            businessId = cursor.getInt(cursor.getColumnIndex("business_id")),
            subscriptionSettings = NotificationLevel.fromValue(cursor.getInt(cursor.getColumnIndex("subscription_settings"))) ?: NotificationLevel.NONE,
            areSubscriptionSettingsDirty  = cursor.getInt(cursor.getColumnIndex("are_subscription_settings_dirty")) == 1,
            shareId = cursor.getInt(cursor.getColumnIndex("share_id")),
            userId = cursor.getInt(cursor.getColumnIndex("user_id")),
            needsCatchUp = cursor.getInt(cursor.getColumnIndex("needs_catch_up")) == 1,
            noteCount = cursor.getInt(cursor.getColumnIndex("note_count")),
            nbOrder = cursor.getLong(cursor.getColumnIndex("nb_order")),
            linkedUpdateCount = cursor.getInt(cursor.getColumnIndex("linked_update_count")),
            contact = cursor.getString(cursor.getColumnIndex("contact")),
            userLastUpdated = cursor.getInt(cursor.getColumnIndex("user_last_updated")),
            publishedToBusiness = cursor.getInt(cursor.getColumnIndex("published_to_business")) == 1,
            shareNameDirty = cursor.getInt(cursor.getColumnIndex("share_name_dirty")) == 1,
            stackDirty = cursor.getInt(cursor.getColumnIndex("stack_dirty")) == 1,
            downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1,
            nameStringGroup = cursor.getString(cursor.getColumnIndex("name_string_group")),
            nameNumVal = cursor.getInt(cursor.getColumnIndex("name_num_val")),
            stackStringGroup = cursor.getString(cursor.getColumnIndex("stack_string_group")),
            stackNumVal = cursor.getInt(cursor.getColumnIndex("stack_num_val")),
            remoteSource = cursor.getInt(cursor.getColumnIndex("remote_source")),
            notebookUsn = cursor.getInt(cursor.getColumnIndex("notebook_usn")),
            serviceUpdated = cursor.getLong(cursor.getColumnIndex("service_updated")),
            serviceCreated = cursor.getLong(cursor.getColumnIndex("service_created")))

    companion object {
        // Exposes cursorFactory to Java callers as a plain static field instead of through a
        // Companion getter.
        @JvmField
        val cursorFactory = CursorMapper { RemoteNotebook(it) }
    }
}
