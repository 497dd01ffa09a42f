package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

/**
 * Thrift struct that says how much findRelated returns.
 * Field ids are numbered in the order callers use the fields.
 */
public class RelatedResultSpec implements TBase<RelatedResultSpec> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResultSpec");
    private static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", (byte) 8, (short) 1);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private int maxNotes;

    public RelatedResultSpec() {
    }

    public int getMaxNotes() {
        return this.maxNotes;
    }

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
        setMaxNotesIsSet(true);
    }

    public boolean isSetMaxNotes() {
        return this.__isset_vector[0];
    }

    public void setMaxNotesIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type == (byte) 8) {
                        this.maxNotes = iprot.readI32();
                        setMaxNotesIsSet(true);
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
        if (isSetMaxNotes()) {
            oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
            oprot.writeI32(this.maxNotes);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
