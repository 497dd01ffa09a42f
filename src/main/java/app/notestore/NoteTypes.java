package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for one note of a search result list (NotesMetadataList.notes): its guid and update
 * sequence number. SearchLogHelper keys the search context by the guid.
 * Field ids are numbered in the order callers use the fields.
 */
public class NoteTypes implements TBase<NoteTypes> {
    private static final TStruct STRUCT_DESC = new TStruct("NoteTypes");
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 2);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private String guid;
    private int updateSequenceNum;

    public NoteTypes() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[0] = value;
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
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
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
        if (this.guid != null) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
