package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct that narrows a note search: search words, notebook, order and context.
 * Field ids are numbered in the order callers use the fields.
 */
public class NoteFilter implements TBase<NoteFilter> {
    private static final TStruct STRUCT_DESC = new TStruct("NoteFilter");
    private static final TField ORDER_FIELD_DESC = new TField("order", TType.I32, (short) 1);
    private static final TField ASCENDING_FIELD_DESC = new TField("ascending", TType.BOOL, (short) 2);
    private static final TField WORDS_FIELD_DESC = new TField("words", TType.STRING, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField TIME_ZONE_FIELD_DESC = new TField("timeZone", TType.STRING, (short) 5);
    private static final TField INACTIVE_FIELD_DESC = new TField("inactive", TType.BOOL, (short) 6);
    private static final TField EMPHASIZED_FIELD_DESC = new TField("emphasized", TType.STRING, (short) 7);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 8);
    private static final TField INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC = new TField("includeAllReadableWorkspaces", TType.BOOL, (short) 9);
    private static final TField SHOW_NOTES_IN_VELVI_TRA_FIELD_DESC = new TField("showNotesInVelviTra", TType.BOOL, (short) 10);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[5];
    private int order;
    private boolean ascending;
    private String words;
    private String notebookGuid;
    private String timeZone;
    private boolean inactive;
    private String emphasized;
    private byte[] searchContextBytes;
    private boolean includeAllReadableWorkspaces;
    private boolean showNotesInVelviTra;

    public NoteFilter() {
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
        setOrderIsSet(true);
    }

    public boolean isSetOrder() {
        return this.__isset_vector[0];
    }

    public void setOrderIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        setAscendingIsSet(true);
    }

    public boolean isSetAscending() {
        return this.__isset_vector[1];
    }

    public void setAscendingIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getWords() {
        return this.words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public boolean isSetWords() {
        return this.words != null;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isSetTimeZone() {
        return this.timeZone != null;
    }

    public boolean isInactive() {
        return this.inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        setInactiveIsSet(true);
    }

    public boolean isSetInactive() {
        return this.__isset_vector[2];
    }

    public void setInactiveIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public String getEmphasized() {
        return this.emphasized;
    }

    public void setEmphasized(String emphasized) {
        this.emphasized = emphasized;
    }

    public boolean isSetEmphasized() {
        return this.emphasized != null;
    }

    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public boolean isIncludeAllReadableWorkspaces() {
        return this.includeAllReadableWorkspaces;
    }

    public void setIncludeAllReadableWorkspaces(boolean includeAllReadableWorkspaces) {
        this.includeAllReadableWorkspaces = includeAllReadableWorkspaces;
        setIncludeAllReadableWorkspacesIsSet(true);
    }

    public boolean isSetIncludeAllReadableWorkspaces() {
        return this.__isset_vector[3];
    }

    public void setIncludeAllReadableWorkspacesIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isShowNotesInVelviTra() {
        return this.showNotesInVelviTra;
    }

    public void setShowNotesInVelviTra(boolean showNotesInVelviTra) {
        this.showNotesInVelviTra = showNotesInVelviTra;
        setShowNotesInVelviTraIsSet(true);
    }

    public boolean isSetShowNotesInVelviTra() {
        return this.__isset_vector[4];
    }

    public void setShowNotesInVelviTraIsSet(boolean value) {
        this.__isset_vector[4] = value;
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
                    if (field.type == TType.I32) {
                        this.order = iprot.readI32();
                        setOrderIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.BOOL) {
                        this.ascending = iprot.readBool();
                        setAscendingIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.STRING) {
                        this.words = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.STRING) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.STRING) {
                        this.timeZone = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 6:
                    if (field.type == TType.BOOL) {
                        this.inactive = iprot.readBool();
                        setInactiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 7:
                    if (field.type == TType.STRING) {
                        this.emphasized = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 8:
                    if (field.type == TType.STRING) {
                        this.searchContextBytes = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 9:
                    if (field.type == TType.BOOL) {
                        this.includeAllReadableWorkspaces = iprot.readBool();
                        setIncludeAllReadableWorkspacesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 10:
                    if (field.type == TType.BOOL) {
                        this.showNotesInVelviTra = iprot.readBool();
                        setShowNotesInVelviTraIsSet(true);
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
        if (isSetOrder()) {
            oprot.writeFieldBegin(ORDER_FIELD_DESC);
            oprot.writeI32(this.order);
            oprot.writeFieldEnd();
        }
        if (isSetAscending()) {
            oprot.writeFieldBegin(ASCENDING_FIELD_DESC);
            oprot.writeBool(this.ascending);
            oprot.writeFieldEnd();
        }
        if (this.words != null) {
            oprot.writeFieldBegin(WORDS_FIELD_DESC);
            oprot.writeString(this.words);
            oprot.writeFieldEnd();
        }
        if (this.notebookGuid != null) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (this.timeZone != null) {
            oprot.writeFieldBegin(TIME_ZONE_FIELD_DESC);
            oprot.writeString(this.timeZone);
            oprot.writeFieldEnd();
        }
        if (isSetInactive()) {
            oprot.writeFieldBegin(INACTIVE_FIELD_DESC);
            oprot.writeBool(this.inactive);
            oprot.writeFieldEnd();
        }
        if (this.emphasized != null) {
            oprot.writeFieldBegin(EMPHASIZED_FIELD_DESC);
            oprot.writeString(this.emphasized);
            oprot.writeFieldEnd();
        }
        if (this.searchContextBytes != null) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            oprot.writeBinary(this.searchContextBytes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeAllReadableWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeAllReadableWorkspaces);
            oprot.writeFieldEnd();
        }
        if (isSetShowNotesInVelviTra()) {
            oprot.writeFieldBegin(SHOW_NOTES_IN_VELVI_TRA_FIELD_DESC);
            oprot.writeBool(this.showNotesInVelviTra);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
