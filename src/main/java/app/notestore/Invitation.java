package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import account3.UserIdentity;

/**
 * Thrift struct for an open invitation to a shared notebook.
 * Field ids are numbered in the order callers use the fields.
 */
public class Invitation implements TBase<Invitation> {
    private static final TStruct STRUCT_DESC = new TStruct("Invitation");
    private static final TField RECIPIENT_USER_IDENTITY_FIELD_DESC = new TField("recipientUserIdentity", (byte) 12, (short) 1);
    private UserIdentity recipientUserIdentity;

    public Invitation() {
    }

    public UserIdentity getRecipientUserIdentity() {
        return this.recipientUserIdentity;
    }

    public void setRecipientUserIdentity(UserIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public boolean isSetRecipientUserIdentity() {
        return this.recipientUserIdentity != null;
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
                    if (field.type == (byte) 12) {
                        this.recipientUserIdentity = new UserIdentity();
                        this.recipientUserIdentity.read(iprot);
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
        if (this.recipientUserIdentity != null) {
            oprot.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD_DESC);
            this.recipientUserIdentity.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
