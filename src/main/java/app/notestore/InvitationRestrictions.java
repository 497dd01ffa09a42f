package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct with the share levels the current user may not grant on a notebook; the share screen hides
 * those options.
 * Field ids are numbered in the order callers use the fields.
 */
public class InvitationRestrictions implements TBase<InvitationRestrictions> {
    private static final TStruct STRUCT_DESC = new TStruct("InvitationRestrictions");
    private static final TField NO_SET_FULL_ACCESS_FIELD_DESC = new TField("noSetFullAccess", TType.BOOL, (short) 1);
    private static final TField NO_SET_MODIFY_FIELD_DESC = new TField("noSetModify", TType.BOOL, (short) 2);
    private static final TField NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC = new TField("noSetReadPlusActivity", TType.BOOL, (short) 3);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[3];
    private boolean noSetFullAccess;
    private boolean noSetModify;
    private boolean noSetReadPlusActivity;

    public InvitationRestrictions() {
    }

    public boolean isNoSetFullAccess() {
        return this.noSetFullAccess;
    }

    public void setNoSetFullAccess(boolean noSetFullAccess) {
        this.noSetFullAccess = noSetFullAccess;
        setNoSetFullAccessIsSet(true);
    }

    public boolean isSetNoSetFullAccess() {
        return this.__isset_vector[0];
    }

    public void setNoSetFullAccessIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isNoSetModify() {
        return this.noSetModify;
    }

    public void setNoSetModify(boolean noSetModify) {
        this.noSetModify = noSetModify;
        setNoSetModifyIsSet(true);
    }

    public boolean isSetNoSetModify() {
        return this.__isset_vector[1];
    }

    public void setNoSetModifyIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isNoSetReadPlusActivity() {
        return this.noSetReadPlusActivity;
    }

    public void setNoSetReadPlusActivity(boolean noSetReadPlusActivity) {
        this.noSetReadPlusActivity = noSetReadPlusActivity;
        setNoSetReadPlusActivityIsSet(true);
    }

    public boolean isSetNoSetReadPlusActivity() {
        return this.__isset_vector[2];
    }

    public void setNoSetReadPlusActivityIsSet(boolean value) {
        this.__isset_vector[2] = value;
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
                        this.noSetFullAccess = iprot.readBool();
                        setNoSetFullAccessIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.BOOL) {
                        this.noSetModify = iprot.readBool();
                        setNoSetModifyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.BOOL) {
                        this.noSetReadPlusActivity = iprot.readBool();
                        setNoSetReadPlusActivityIsSet(true);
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
        if (isSetNoSetFullAccess()) {
            oprot.writeFieldBegin(NO_SET_FULL_ACCESS_FIELD_DESC);
            oprot.writeBool(this.noSetFullAccess);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetModify()) {
            oprot.writeFieldBegin(NO_SET_MODIFY_FIELD_DESC);
            oprot.writeBool(this.noSetModify);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetReadPlusActivity()) {
            oprot.writeFieldBegin(NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC);
            oprot.writeBool(this.noSetReadPlusActivity);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
