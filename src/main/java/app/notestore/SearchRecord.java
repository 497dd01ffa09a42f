package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct logging one search and the note picked from its results.
 * Field ids are numbered in the order callers use the fields.
 */
public class SearchRecord implements TBase<SearchRecord> {
    private static final TStruct STRUCT_DESC = new TStruct("SearchRecord");
    private static final TField USER_QUERY_FIELD_DESC = new TField("userQuery", TType.STRING, (short) 1);
    private static final TField NOTE_FILTER_FIELD_DESC = new TField("noteFilter", TType.STRUCT, (short) 2);
    private static final TField SEARCH_SCOPE_FIELD_DESC = new TField("searchScope", TType.I32, (short) 3);
    private static final TField SEARCH_TIME_FIELD_DESC = new TField("searchTime", TType.I64, (short) 4);
    private static final TField NOTE_COUNT_FIELD_DESC = new TField("noteCount", TType.I32, (short) 5);
    private static final TField SELECT_TIME_FIELD_DESC = new TField("selectTime", TType.I64, (short) 6);
    private static final TField SELECTED_NOTE_GUID_FIELD_DESC = new TField("selectedNoteGUID", TType.STRING, (short) 7);
    private static final TField NOTE_RANK_FIELD_DESC = new TField("noteRank", TType.I32, (short) 8);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[4];
    private String userQuery;
    private NoteFilter noteFilter;
    private SearchScope searchScope;
    private long searchTime;
    private int noteCount;
    private long selectTime;
    private String selectedNoteGUID;
    private int noteRank;

    public SearchRecord() {
    }

    public String getUserQuery() {
        return this.userQuery;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }

    public boolean isSetUserQuery() {
        return this.userQuery != null;
    }

    public NoteFilter getNoteFilter() {
        return this.noteFilter;
    }

    public void setNoteFilter(NoteFilter noteFilter) {
        this.noteFilter = noteFilter;
    }

    public boolean isSetNoteFilter() {
        return this.noteFilter != null;
    }

    public SearchScope getSearchScope() {
        return this.searchScope;
    }

    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

    public boolean isSetSearchScope() {
        return this.searchScope != null;
    }

    public long getSearchTime() {
        return this.searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
        setSearchTimeIsSet(true);
    }

    public boolean isSetSearchTime() {
        return this.__isset_vector[0];
    }

    public void setSearchTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getNoteCount() {
        return this.noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
        setNoteCountIsSet(true);
    }

    public boolean isSetNoteCount() {
        return this.__isset_vector[1];
    }

    public void setNoteCountIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getSelectTime() {
        return this.selectTime;
    }

    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
        setSelectTimeIsSet(true);
    }

    public boolean isSetSelectTime() {
        return this.__isset_vector[2];
    }

    public void setSelectTimeIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public String getSelectedNoteGUID() {
        return this.selectedNoteGUID;
    }

    public void setSelectedNoteGUID(String selectedNoteGUID) {
        this.selectedNoteGUID = selectedNoteGUID;
    }

    public boolean isSetSelectedNoteGUID() {
        return this.selectedNoteGUID != null;
    }

    public int getNoteRank() {
        return this.noteRank;
    }

    public void setNoteRank(int noteRank) {
        this.noteRank = noteRank;
        setNoteRankIsSet(true);
    }

    public boolean isSetNoteRank() {
        return this.__isset_vector[3];
    }

    public void setNoteRankIsSet(boolean value) {
        this.__isset_vector[3] = value;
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
                    if (field.type == TType.STRING) {
                        this.userQuery = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.STRUCT) {
                        this.noteFilter = new NoteFilter();
                        this.noteFilter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.I32) {
                        this.searchScope = SearchScope.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.I64) {
                        this.searchTime = iprot.readI64();
                        setSearchTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.I32) {
                        this.noteCount = iprot.readI32();
                        setNoteCountIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 6:
                    if (field.type == TType.I64) {
                        this.selectTime = iprot.readI64();
                        setSelectTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 7:
                    if (field.type == TType.STRING) {
                        this.selectedNoteGUID = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 8:
                    if (field.type == TType.I32) {
                        this.noteRank = iprot.readI32();
                        setNoteRankIsSet(true);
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
        if (this.userQuery != null) {
            oprot.writeFieldBegin(USER_QUERY_FIELD_DESC);
            oprot.writeString(this.userQuery);
            oprot.writeFieldEnd();
        }
        if (this.noteFilter != null) {
            oprot.writeFieldBegin(NOTE_FILTER_FIELD_DESC);
            this.noteFilter.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.searchScope != null) {
            oprot.writeFieldBegin(SEARCH_SCOPE_FIELD_DESC);
            oprot.writeI32(this.searchScope.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetSearchTime()) {
            oprot.writeFieldBegin(SEARCH_TIME_FIELD_DESC);
            oprot.writeI64(this.searchTime);
            oprot.writeFieldEnd();
        }
        if (isSetNoteCount()) {
            oprot.writeFieldBegin(NOTE_COUNT_FIELD_DESC);
            oprot.writeI32(this.noteCount);
            oprot.writeFieldEnd();
        }
        if (isSetSelectTime()) {
            oprot.writeFieldBegin(SELECT_TIME_FIELD_DESC);
            oprot.writeI64(this.selectTime);
            oprot.writeFieldEnd();
        }
        if (this.selectedNoteGUID != null) {
            oprot.writeFieldBegin(SELECTED_NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.selectedNoteGUID);
            oprot.writeFieldEnd();
        }
        if (isSetNoteRank()) {
            oprot.writeFieldBegin(NOTE_RANK_FIELD_DESC);
            oprot.writeI32(this.noteRank);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
