package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import account3.NotebookPrivilege;
import account3.UserIdentity;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for an open invitation to a shared notebook.
 * Field ids are numbered in the order callers use the fields.
 */
public class Invitation implements TBase<Invitation> {
    private static final TStruct STRUCT_DESC = new TStruct("Invitation");
    private static final TField RECIPIENT_USER_IDENTITY_FIELD_DESC = new TField("recipientUserIdentity", TType.STRUCT, (short) 1);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short) 3);
    private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 4);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private UserIdentity recipientUserIdentity;
    private NotebookPrivilege privilege;
    private String displayName;
    private int sharerUserId;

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

    public NotebookPrivilege getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(NotebookPrivilege privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    public boolean isSetSharerUserId() {
        return this.__isset_vector[0];
    }

    public void setSharerUserIdIsSet(boolean value) {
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
                    if (field.type == TType.STRUCT) {
                        this.recipientUserIdentity = new UserIdentity();
                        this.recipientUserIdentity.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.I32) {
                        this.privilege = NotebookPrivilege.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.STRING) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.I32) {
                        this.sharerUserId = iprot.readI32();
                        setSharerUserIdIsSet(true);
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
        if (this.privilege != null) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        if (this.displayName != null) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
            oprot.writeFieldEnd();
        }
        if (isSetSharerUserId()) {
            oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.sharerUserId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
