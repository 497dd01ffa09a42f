/*
 * Holds one optional message string and converts it to and from a Thrift struct named log_args,
 * with the string as field id 1. The nested Fields enum maps that id and name to a constant, which
 * getFieldValue, setFieldValue and isSet use to reach the typed accessors. A null message is the
 * only unset state, shared by clear, unsetMessage and setMessageIsSet(false), and write omits the
 * field when it is null. read assigns message only from a field 1 of string type and skips
 * anything else until the stop marker.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TFieldBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import thrift.metadata.FieldMetaData;
import thrift.metadata.TypeMetaData;

public class LogArgs implements TFieldBase<LogArgs, LogArgs.Fields>, Cloneable, Comparable<LogArgs> {
    private static final TStruct STRUCT_DESC = new TStruct("log_args");
    /**
     * Header for the message field; read accepts field 1 only with this STRING type, so the two
     * must stay in step.
     */
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Package-private and nullable; an empty string still counts as set, only null is unset.
     */
    String message;

    /**
     * MESSAGE is the single constant, so id 1 or the name "message" find it and anything else
     * gives null.
     */
    public enum Fields implements TFieldIdEnum {
        MESSAGE((short) 1, "message");
        
        private static final Map<String, Fields> BY_NAME;
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Populated once at class load from all constants; keys are exact field names, case
            // sensitive.
            BY_NAME = new HashMap();
            Iterator it = EnumSet.allOf(Fields.class).iterator();
            while (it.hasNext()) {
                Fields fields = (Fields) it.next();
                BY_NAME.put(fields.getFieldName(), fields);
            }
        }

        private Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static Fields findByName(String name) {
            return BY_NAME.get(name);
        }

        public static Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return MESSAGE;
                default:
                    return null;
            }
        }

        /**
         * Converts a null lookup into an IllegalArgumentException naming the id, e.g. "Field 0
         * doesn't exist!".
         */
        public static Fields findByThriftIdOrThrow(int fieldId) {
            Fields findByThriftId = findByThriftId(fieldId);
            if (findByThriftId != null) {
                return findByThriftId;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    static {
        // Creates the field metadata, wraps the map read-only, and registers it with FieldMetaData
        // under this class.
        Map enumMap = new EnumMap(Fields.class);
        enumMap.put(Fields.MESSAGE, new FieldMetaData("message", (byte) 3, new TypeMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(LogArgs.class, metaDataMap);
    }

    @Override
    public Fields fieldForId(int fieldId) {
        return Fields.findByThriftId(fieldId);
    }

    /**
     * Stores the argument directly; null leaves the message unset.
     */
    public LogArgs(String str) {
        this();
        this.message = str;
    }

    /**
     * Shares the String reference, which suffices because strings are immutable; a null source
     * throws NullPointerException.
     */
    public LogArgs(LogArgs logArgs) {
        if (logArgs.isSetMessage()) {
            this.message = logArgs.message;
        }
    }

    public LogArgs deepCopy() {
        return new LogArgs(this);
    }

    public void clear() {
        this.message = null;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    /**
     * Clears the message on false; true has no effect because setting requires a value.
     */
    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    @Override
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            case MESSAGE:
                return getMessage();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Fields fields, Object value) {
        switch (fields) {
            case MESSAGE:
                if (value == null) {
                    unsetMessage();
                    return;
                } else {
                    setMessage((String) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean isSet(Fields fields) {
        if (fields != null) {
            switch (fields) {
                case MESSAGE:
                    return isSetMessage();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also handles null before the cast; two instances with no message
        // are equal, otherwise String.equals decides.
        if (!(obj instanceof LogArgs)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        LogArgs logArgs = (LogArgs) obj;
        boolean isSetMessage = isSetMessage();
        boolean isSetMessage2 = logArgs.isSetMessage();
        if (isSetMessage || isSetMessage2) {
            return isSetMessage && isSetMessage2 && this.message.equals(logArgs.message);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(LogArgs logArgs) {
        // Different runtime classes are ordered by their class names alone.
        if (!getClass().equals(logArgs.getClass())) {
            return getClass().getName().compareTo(logArgs.getClass().getName());
        }
        // An unset message orders before a set one because false orders before true; both unset
        // returns 0 just below.
        int compareTo = Boolean.valueOf(isSetMessage()).compareTo(Boolean.valueOf(logArgs.isSetMessage()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (!isSetMessage()) {
            return 0;
        }
        // Both messages are non-null at this point; TBaseHelper.compareTo gives the result.
        compareTo = TBaseHelper.compareTo(this.message, logArgs.message);
        if (compareTo != 0) {
            return compareTo;
        }
        return 0;
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        // Reads until the stop marker; without a usable field 1 in the input, any message already
        // held is kept.
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (readFieldBegin.id) {
                case (short) 1:
                    // A field 1 of another type is skipped by type so later fields still line up,
                    // and message is left unchanged.
                    if (readFieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.message = tProtocol.readString();
                    break;
                // Unknown ids are skipped, so input with extra fields still parses.
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            // Closes every field, skipped ones included, before the next header.
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        // A null message is not written, so the struct on the wire then holds only the stop
        // marker.
        if (this.message != null) {
            tProtocol.writeFieldBegin(MESSAGE_FIELD_DESC);
            tProtocol.writeString(this.message);
            tProtocol.writeFieldEnd();
        }
        // Written in every case, so the reader's loop always terminates.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    @Override
    public String toString() {
        // Produces log_args(message:null) when unset, or the raw message text otherwise, with
        // nothing escaped.
        StringBuilder stringBuilder = new StringBuilder("log_args(");
        stringBuilder.append("message:");
        if (this.message == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(this.message);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public LogArgs() {
    }
}
