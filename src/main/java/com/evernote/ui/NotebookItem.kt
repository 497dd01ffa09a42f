/*
 * Immutable, parcelable record of one row in a notebook list. Its secondary constructors map each
 * source (a sync notebook model, a list DAO item, VelviTra and VelviTraNotebook values, or a bare
 * workspace guid and name) onto the same ten fields, filling defaults for what the source lacks.
 * writeToParcel and the Parcel constructor move the fields in declaration order.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable
import com.evernote.ui.notebook.NotebookListDao
import app.obveto.VelviTra
import app.obveto.VelviTraNotebook
import app.sync.model.NotebookModel
import ext.toInt

data class NotebookItem(
        val isBusiness: Boolean,
        val guid: String?,
        val remoteGuid: String?,
        val isRemote: Boolean,
        val name: String?,
        val isWorkspaceGuid: Boolean,
        val noteCount: Int,
        val notebookRestrictions: Int,
        val notebookItemSelectionType: SelectionType,
        val isCooperationSpace: Boolean

        ) : Parcelable {
    /**
     * Mirrors writeToParcel field by field; a boolean is true only when its int is exactly 1, and
     * a missing or unknown selection type name throws.
     */
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            source.readString(),
            source.readString(),
            1 == source.readInt(),
            source.readString(),
            1 == source.readInt(),
            source.readInt(),
            source.readInt(),
            SelectionType.valueOf(source.readString()!!),
            1 == source.readInt())

    /**
     * Null isRemote becomes false, and null noteCount or permissions become 0; permissions land in
     * notebookRestrictions.
     */
    constructor(notebookModel: NotebookModel, isBusiness: Boolean, isWorkspaceGuid: Boolean, itemSelectionType: SelectionType) : this(
            isBusiness,
            notebookModel.guid,
            notebookModel.remoteGuid,
            notebookModel.isRemote ?: false,
            notebookModel.name,
            isWorkspaceGuid,
            notebookModel.noteCount ?: 0,
            notebookModel.permissions ?: 0,
            itemSelectionType,
            false)

    /**
     * guid prefers notebookGuid while remoteGuid always takes the item guid: with notebookGuid
     * null and guid "g", both fields hold "g".
     */
    constructor(itemInfo: NotebookListDao.NotebookListItem, isWorkspaceGuid: Boolean, noteCount: Int, itemSelectionType: SelectionType) : this(
            itemInfo.isBusiness,
            itemInfo.notebookGuid ?: itemInfo.guid,
            itemInfo.guid,
            itemInfo.isLinked,
            itemInfo.name,
            isWorkspaceGuid,
            noteCount,
            itemInfo.permissions,
            itemSelectionType,
            false)

    /**
     * Flagged as a workspace guid, never business or remote, with no remote guid and zero counts.
     */
    constructor(velviTraInfo: VelviTra, isCooperationSpace: Boolean, itemSelectionType: SelectionType) : this(
        false,
        velviTraInfo.getGuidValue(),
        null,
        false,
        velviTraInfo.getName(),
        true,
        0,
        0,
        itemSelectionType,
        isCooperationSpace)

    /**
     * spaceId is kept in remoteGuid; unlike the VelviTra constructor, this one is not flagged as a
     * workspace guid.
     */
    constructor(velviTraNotebookInfo: VelviTraNotebook, isCooperationSpace: Boolean, itemSelectionType: SelectionType) : this(
        false,
        velviTraNotebookInfo.guidRaw,
        velviTraNotebookInfo.spaceId,
        false,
        velviTraNotebookInfo.name,
        false,
        0,
        0,
        itemSelectionType,
        isCooperationSpace)

    /**
     * Always business, remote and flagged as a workspace, with zero notes and the given
     * restrictions.
     */
    constructor(workspaceGuid: String,  workspaceName:String, restrictions: Int, itemSelectionType: SelectionType) : this(
            true,
            workspaceGuid,
            null,
            true,
            workspaceName,
            true,
            0,
            restrictions,
            itemSelectionType,
            false)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isBusiness.toInt())
        dest.writeString(guid)
        dest.writeString(remoteGuid)
        dest.writeInt(isRemote.toInt())
        dest.writeString(name)
        dest.writeInt(isWorkspaceGuid.toInt())
        dest.writeInt(noteCount)
        dest.writeInt(notebookRestrictions)
        // The enum travels by name, so renaming a constant breaks reading it back with valueOf.
        dest.writeString(notebookItemSelectionType.name)
        dest.writeInt(isCooperationSpace.toInt())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotebookItem> = object : Parcelable.Creator<NotebookItem> {
            override fun createFromParcel(source: Parcel): NotebookItem {
                return NotebookItem(source)
            }

            override fun newArray(size: Int): Array<NotebookItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
