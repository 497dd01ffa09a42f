package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for a member of a shared notebook.
 * Field ids are numbered in the order callers use the fields.
 */
public class Membership implements TBase<Membership> {
    private static final TStruct STRUCT_DESC = new TStruct("Membership");
    private static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short) 1);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private int recipientUserId;

    public Membership() {
    }

    public int getRecipientUserId() {
        return this.recipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        setRecipientUserIdIsSet(true);
    }

    public boolean isSetRecipientUserId() {
        return this.__isset_vector[0];
    }

    public void setRecipientUserIdIsSet(boolean value) {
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
                    if (field.type == TType.I32) {
                        this.recipientUserId = iprot.readI32();
                        setRecipientUserIdIsSet(true);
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
        if (isSetRecipientUserId()) {
            oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
            oprot.writeI32(this.recipientUserId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
