package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.Set;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct that says which kinds of entries a filtered sync chunk carries.
 * Field ids are numbered in the order callers use the fields.
 */
public class SyncChunkFilter implements TBase<SyncChunkFilter> {
    private static final TStruct STRUCT_DESC = new TStruct("SyncChunkFilter");
    private static final TField INCLUDE_NOTES_FIELD_DESC = new TField("includeNotes", TType.BOOL, (short) 1);
    private static final TField INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC = new TField("includeNoteAttributes", TType.BOOL, (short) 2);
    private static final TField INCLUDE_NOTE_RESOURCES_FIELD_DESC = new TField("includeNoteResources", TType.BOOL, (short) 3);
    private static final TField INCLUDE_NOTEBOOKS_FIELD_DESC = new TField("includeNotebooks", TType.BOOL, (short) 4);
    private static final TField INCLUDE_TAGS_FIELD_DESC = new TField("includeTags", TType.BOOL, (short) 5);
    private static final TField INCLUDE_SEARCHES_FIELD_DESC = new TField("includeSearches", TType.BOOL, (short) 6);
    private static final TField INCLUDE_RESOURCES_FIELD_DESC = new TField("includeResources", TType.BOOL, (short) 7);
    private static final TField INCLUDE_LINKED_NOTEBOOKS_FIELD_DESC = new TField("includeLinkedNotebooks", TType.BOOL, (short) 8);
    private static final TField INCLUDE_EXPUNGED_FIELD_DESC = new TField("includeExpunged", TType.BOOL, (short) 9);
    private static final TField INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD_DESC = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short) 10);
    private static final TField INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD_DESC = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short) 11);
    private static final TField INCLUDE_PREFERENCES_FIELD_DESC = new TField("includePreferences", TType.BOOL, (short) 12);
    private static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", TType.BOOL, (short) 13);
    private static final TField INCLUDE_VELVI_TRA_NOTEBOOK_FIELD_DESC = new TField("includeVelviTraNotebook", TType.BOOL, (short) 14);
    private static final TField INCLUDE_WORKSPACES_FIELD_DESC = new TField("includeWorkspaces", TType.BOOL, (short) 15);
    private static final TField INCLUDE_WORKSPACES_CONTENT_FIELD_DESC = new TField("includeWorkspacesContent", TType.BOOL, (short) 16);
    private static final TField NOTEBOOK_GUIDS_FIELD_DESC = new TField("notebookGuids", TType.SET, (short) 17);
    private static final TField WORKSPACE_GUIDS_FIELD_DESC = new TField("workspaceGuids", TType.SET, (short) 18);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[16];
    private boolean includeNotes;
    private boolean includeNoteAttributes;
    private boolean includeNoteResources;
    private boolean includeNotebooks;
    private boolean includeTags;
    private boolean includeSearches;
    private boolean includeResources;
    private boolean includeLinkedNotebooks;
    private boolean includeExpunged;
    private boolean includeNoteApplicationDataFullMap;
    private boolean includeNoteResourceApplicationDataFullMap;
    private boolean includePreferences;
    private boolean includeSharedNotes;
    private boolean includeVelviTraNotebook;
    private boolean includeWorkspaces;
    private boolean includeWorkspacesContent;
    private Set<String> notebookGuids;
    private Set<String> workspaceGuids;

    public SyncChunkFilter() {
    }

    public boolean isIncludeNotes() {
        return this.includeNotes;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
        setIncludeNotesIsSet(true);
    }

    public boolean isSetIncludeNotes() {
        return this.__isset_vector[0];
    }

    public void setIncludeNotesIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isIncludeNoteAttributes() {
        return this.includeNoteAttributes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
        setIncludeNoteAttributesIsSet(true);
    }

    public boolean isSetIncludeNoteAttributes() {
        return this.__isset_vector[1];
    }

    public void setIncludeNoteAttributesIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isIncludeNoteResources() {
        return this.includeNoteResources;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
        setIncludeNoteResourcesIsSet(true);
    }

    public boolean isSetIncludeNoteResources() {
        return this.__isset_vector[2];
    }

    public void setIncludeNoteResourcesIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isIncludeNotebooks() {
        return this.includeNotebooks;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
        setIncludeNotebooksIsSet(true);
    }

    public boolean isSetIncludeNotebooks() {
        return this.__isset_vector[3];
    }

    public void setIncludeNotebooksIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isIncludeTags() {
        return this.includeTags;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
        setIncludeTagsIsSet(true);
    }

    public boolean isSetIncludeTags() {
        return this.__isset_vector[4];
    }

    public void setIncludeTagsIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public boolean isIncludeSearches() {
        return this.includeSearches;
    }

    public void setIncludeSearches(boolean includeSearches) {
        this.includeSearches = includeSearches;
        setIncludeSearchesIsSet(true);
    }

    public boolean isSetIncludeSearches() {
        return this.__isset_vector[5];
    }

    public void setIncludeSearchesIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public boolean isIncludeResources() {
        return this.includeResources;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
        setIncludeResourcesIsSet(true);
    }

    public boolean isSetIncludeResources() {
        return this.__isset_vector[6];
    }

    public void setIncludeResourcesIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public boolean isIncludeLinkedNotebooks() {
        return this.includeLinkedNotebooks;
    }

    public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
        this.includeLinkedNotebooks = includeLinkedNotebooks;
        setIncludeLinkedNotebooksIsSet(true);
    }

    public boolean isSetIncludeLinkedNotebooks() {
        return this.__isset_vector[7];
    }

    public void setIncludeLinkedNotebooksIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public boolean isIncludeExpunged() {
        return this.includeExpunged;
    }

    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
        setIncludeExpungedIsSet(true);
    }

    public boolean isSetIncludeExpunged() {
        return this.__isset_vector[8];
    }

    public void setIncludeExpungedIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public boolean isIncludeNoteApplicationDataFullMap() {
        return this.includeNoteApplicationDataFullMap;
    }

    public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
        this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
        setIncludeNoteApplicationDataFullMapIsSet(true);
    }

    public boolean isSetIncludeNoteApplicationDataFullMap() {
        return this.__isset_vector[9];
    }

    public void setIncludeNoteApplicationDataFullMapIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public boolean isIncludeNoteResourceApplicationDataFullMap() {
        return this.includeNoteResourceApplicationDataFullMap;
    }

    public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
        this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
        setIncludeNoteResourceApplicationDataFullMapIsSet(true);
    }

    public boolean isSetIncludeNoteResourceApplicationDataFullMap() {
        return this.__isset_vector[10];
    }

    public void setIncludeNoteResourceApplicationDataFullMapIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public boolean isIncludePreferences() {
        return this.includePreferences;
    }

    public void setIncludePreferences(boolean includePreferences) {
        this.includePreferences = includePreferences;
        setIncludePreferencesIsSet(true);
    }

    public boolean isSetIncludePreferences() {
        return this.__isset_vector[11];
    }

    public void setIncludePreferencesIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    public boolean isIncludeSharedNotes() {
        return this.includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        setIncludeSharedNotesIsSet(true);
    }

    public boolean isSetIncludeSharedNotes() {
        return this.__isset_vector[12];
    }

    public void setIncludeSharedNotesIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public boolean isIncludeVelviTraNotebook() {
        return this.includeVelviTraNotebook;
    }

    public void setIncludeVelviTraNotebook(boolean includeVelviTraNotebook) {
        this.includeVelviTraNotebook = includeVelviTraNotebook;
        setIncludeVelviTraNotebookIsSet(true);
    }

    public boolean isSetIncludeVelviTraNotebook() {
        return this.__isset_vector[13];
    }

    public void setIncludeVelviTraNotebookIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    public boolean isIncludeWorkspaces() {
        return this.includeWorkspaces;
    }

    public void setIncludeWorkspaces(boolean includeWorkspaces) {
        this.includeWorkspaces = includeWorkspaces;
        setIncludeWorkspacesIsSet(true);
    }

    public boolean isSetIncludeWorkspaces() {
        return this.__isset_vector[14];
    }

    public void setIncludeWorkspacesIsSet(boolean value) {
        this.__isset_vector[14] = value;
    }

    public boolean isIncludeWorkspacesContent() {
        return this.includeWorkspacesContent;
    }

    public void setIncludeWorkspacesContent(boolean includeWorkspacesContent) {
        this.includeWorkspacesContent = includeWorkspacesContent;
        setIncludeWorkspacesContentIsSet(true);
    }

    public boolean isSetIncludeWorkspacesContent() {
        return this.__isset_vector[15];
    }

    public void setIncludeWorkspacesContentIsSet(boolean value) {
        this.__isset_vector[15] = value;
    }

    public Set<String> getNotebookGuids() {
        return this.notebookGuids;
    }

    public void setNotebookGuids(Set<String> notebookGuids) {
        this.notebookGuids = notebookGuids;
    }

    public boolean isSetNotebookGuids() {
        return this.notebookGuids != null;
    }

    public Set<String> getWorkspaceGuids() {
        return this.workspaceGuids;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }

    public boolean isSetWorkspaceGuids() {
        return this.workspaceGuids != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.BOOL) {
                        this.includeNotes = iprot.readBool();
                        setIncludeNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.BOOL) {
                        this.includeNoteAttributes = iprot.readBool();
                        setIncludeNoteAttributesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResources = iprot.readBool();
                        setIncludeNoteResourcesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.BOOL) {
                        this.includeNotebooks = iprot.readBool();
                        setIncludeNotebooksIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.BOOL) {
                        this.includeTags = iprot.readBool();
                        setIncludeTagsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 6:
                    if (field.type == TType.BOOL) {
                        this.includeSearches = iprot.readBool();
                        setIncludeSearchesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 7:
                    if (field.type == TType.BOOL) {
                        this.includeResources = iprot.readBool();
                        setIncludeResourcesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 8:
                    if (field.type == TType.BOOL) {
                        this.includeLinkedNotebooks = iprot.readBool();
                        setIncludeLinkedNotebooksIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 9:
                    if (field.type == TType.BOOL) {
                        this.includeExpunged = iprot.readBool();
                        setIncludeExpungedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 10:
                    if (field.type == TType.BOOL) {
                        this.includeNoteApplicationDataFullMap = iprot.readBool();
                        setIncludeNoteApplicationDataFullMapIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 11:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResourceApplicationDataFullMap = iprot.readBool();
                        setIncludeNoteResourceApplicationDataFullMapIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 12:
                    if (field.type == TType.BOOL) {
                        this.includePreferences = iprot.readBool();
                        setIncludePreferencesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 13:
                    if (field.type == TType.BOOL) {
                        this.includeSharedNotes = iprot.readBool();
                        setIncludeSharedNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 14:
                    if (field.type == TType.BOOL) {
                        this.includeVelviTraNotebook = iprot.readBool();
                        setIncludeVelviTraNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 15:
                    if (field.type == TType.BOOL) {
                        this.includeWorkspaces = iprot.readBool();
                        setIncludeWorkspacesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 16:
                    if (field.type == TType.BOOL) {
                        this.includeWorkspacesContent = iprot.readBool();
                        setIncludeWorkspacesContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 17:
                    if (field.type == TType.SET) {
                        com.evernote.thrift.protocol.TSet _set1 = iprot.readSetBegin();
                        this.notebookGuids = new java.util.HashSet<String>(_set1.size);
                        for (int _i1 = 0; _i1 < _set1.size; ++_i1) {
                          String _elem1;
                          _elem1 = iprot.readString();
                          this.notebookGuids.add(_elem1);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 18:
                    if (field.type == TType.SET) {
                        com.evernote.thrift.protocol.TSet _set2 = iprot.readSetBegin();
                        this.workspaceGuids = new java.util.HashSet<String>(_set2.size);
                        for (int _i2 = 0; _i2 < _set2.size; ++_i2) {
                          String _elem2;
                          _elem2 = iprot.readString();
                          this.workspaceGuids.add(_elem2);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Unset fields are left out.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetIncludeNotes()) {
            oprot.writeFieldBegin(INCLUDE_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeNotes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteAttributes()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC);
            oprot.writeBool(this.includeNoteAttributes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteResources()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_RESOURCES_FIELD_DESC);
            oprot.writeBool(this.includeNoteResources);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNotebooks()) {
            oprot.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD_DESC);
            oprot.writeBool(this.includeNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeTags()) {
            oprot.writeFieldBegin(INCLUDE_TAGS_FIELD_DESC);
            oprot.writeBool(this.includeTags);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSearches()) {
            oprot.writeFieldBegin(INCLUDE_SEARCHES_FIELD_DESC);
            oprot.writeBool(this.includeSearches);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResources()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_FIELD_DESC);
            oprot.writeBool(this.includeResources);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeLinkedNotebooks()) {
            oprot.writeFieldBegin(INCLUDE_LINKED_NOTEBOOKS_FIELD_DESC);
            oprot.writeBool(this.includeLinkedNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeExpunged()) {
            oprot.writeFieldBegin(INCLUDE_EXPUNGED_FIELD_DESC);
            oprot.writeBool(this.includeExpunged);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteApplicationDataFullMap()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD_DESC);
            oprot.writeBool(this.includeNoteApplicationDataFullMap);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteResourceApplicationDataFullMap()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD_DESC);
            oprot.writeBool(this.includeNoteResourceApplicationDataFullMap);
            oprot.writeFieldEnd();
        }
        if (isSetIncludePreferences()) {
            oprot.writeFieldBegin(INCLUDE_PREFERENCES_FIELD_DESC);
            oprot.writeBool(this.includePreferences);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSharedNotes()) {
            oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeSharedNotes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeVelviTraNotebook()) {
            oprot.writeFieldBegin(INCLUDE_VELVI_TRA_NOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.includeVelviTraNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeWorkspaces);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeWorkspacesContent()) {
            oprot.writeFieldBegin(INCLUDE_WORKSPACES_CONTENT_FIELD_DESC);
            oprot.writeBool(this.includeWorkspacesContent);
            oprot.writeFieldEnd();
        }
        if (this.notebookGuids != null) {
            oprot.writeFieldBegin(NOTEBOOK_GUIDS_FIELD_DESC);
            oprot.writeSetBegin(new com.evernote.thrift.protocol.TSet(TType.STRING, this.notebookGuids.size()));
            for (String _elem3 : this.notebookGuids) {
              oprot.writeString(_elem3);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (this.workspaceGuids != null) {
            oprot.writeFieldBegin(WORKSPACE_GUIDS_FIELD_DESC);
            oprot.writeSetBegin(new com.evernote.thrift.protocol.TSet(TType.STRING, this.workspaceGuids.size()));
            for (String _elem4 : this.workspaceGuids) {
              oprot.writeString(_elem4);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
