package com.evernote.thrift;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Error reported at the call level rather than by the called method: an unknown method, a reply
 * out of sequence, a missing result and the like. On the wire it is a struct with the message as
 * field 1 and the type code as field 2, sent in a message of type EXCEPTION.
 */
public class TApplicationException extends TException {

    private static final TStruct STRUCT_DESC = new TStruct("TApplicationException");
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 1);
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 2);

    public static final int UNKNOWN = 0;
    public static final int BAD_SEQUENCE_ID = 4;
    public static final int MISSING_RESULT = 5;

    protected int type = UNKNOWN;

    public TApplicationException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Reads the exception struct. Unknown fields and fields of an unexpected type are skipped.
     */
    public static TApplicationException read(TProtocol iprot) throws TException {
        String message = null;
        int type = UNKNOWN;
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        type = iprot.readI32();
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
        return new TApplicationException(type, message);
    }

    /**
     * Writes the exception struct; a null message is left out.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (getMessage() != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(getMessage());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(TYPE_FIELD_DESC);
        oprot.writeI32(type);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
