/*
 * Wraps a single optional MessageResponse as the struct named processServerResponse_args and
 * serializes it over a Thrift protocol. Field2 maps id 1 and the name "response" to that field for
 * the generic accessors and for fieldForId. A null response means unset, so write omits it and
 * equals, compareTo and toString treat null as the unset state. read builds a fresh
 * MessageResponse and has it read its own contents from the same protocol, while write delegates
 * to the response's write. Unlike the copy constructor, the plain setter and constructor keep the
 * caller's object rather than a copy.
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
import app.analytics.MessageResponse;
import thrift.metadata.FieldMetaData;
import thrift.metadata.StructMetaData;

public class ProcessServerResponseArgs implements TFieldBase<ProcessServerResponseArgs, ProcessServerResponseArgs.Field2>, Cloneable, Comparable<ProcessServerResponseArgs> {
    /**
     * Struct name emitted by write(); the name read back by readStructBegin is not checked.
     */
    private static final TStruct STRUCT_DESC = new TStruct("processServerResponse_args");
    /**
     * Declares field 1 as a nested struct, which matches the type code 12 that read() accepts for
     * this id.
     */
    private static final TField RESPONSE_FIELD_DESC = new TField("response", TType.STRUCT, (short) 1);
    /**
     * Created in the static block below and exposed only through an unmodifiable wrapper.
     */
    public static final Map<Field2, FieldMetaData> metaDataMap;
    /**
     * The stored object is the caller's own instance and is shared with it, except in the copy
     * constructor; null means unset.
     */
    private MessageResponse response;

    /**
     * Field lookup by Thrift id or by name; RESPONSE is the only constant.
     */
    public enum Field2 implements TFieldIdEnum {
        RESPONSE((short) 1, "response");
        
        /**
         * Filled from all constants at enum initialization, so "response" is its only key.
         */
        private static final Map<String, Field2> BY_NAME = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            Iterator it = EnumSet.allOf(Field2.class).iterator();
            while (it.hasNext()) {
                Field2 field = (Field2) it.next();
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private Field2(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        /**
         * Case-sensitive lookup that returns null for any other name.
         */
        public static Field2 findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Only id 1 resolves; every other id gives null.
         */
        public static Field2 findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Raises IllegalArgumentException with "Field N doesn't exist!" for an unknown id N,
         * instead of returning null.
         */
        public static Field2 findByThriftIdOrThrow(int fieldId) {
            Field2 e = findByThriftId(fieldId);
            if (e != null) {
                return e;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    public ProcessServerResponseArgs() {
    }

    public ProcessServerResponseArgs(MessageResponse response) {
        this();
        this.response = response;
    }

    /**
     * Builds a new MessageResponse from the source's, so the copy holds its own object rather than
     * the same reference.
     */
    public ProcessServerResponseArgs(ProcessServerResponseArgs other) {
        if (other.isSetResponse()) {
            this.response = new MessageResponse(other.response);
        }
    }

    /**
     * The copy's depth depends on the MessageResponse copy constructor used above.
     */
    public ProcessServerResponseArgs deepCopy() {
        return new ProcessServerResponseArgs(this);
    }

    public void clear() {
        this.response = null;
    }

    /**
     * Returns the stored object itself, so changes made through it show up in this struct.
     */
    public MessageResponse getResponse() {
        return this.response;
    }

    public void setResponse(MessageResponse response) {
        this.response = response;
    }

    public void unsetResponse() {
        this.response = null;
    }

    public boolean isSetResponse() {
        return this.response != null;
    }

    /**
     * Only false acts, by clearing the response; true cannot make a value appear, so it is
     * ignored.
     */
    public void setResponseIsSet(boolean value) {
        if (!value) {
            this.response = null;
        }
    }

    /**
     * A null field throws NullPointerException at the switch; the default branch is not reached
     * while RESPONSE is the only constant.
     */
    @Override
    public Object getFieldValue(Field2 field) {
        switch (field) {
            case RESPONSE:
                return getResponse();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Field2 field, Object value) {
        // Null unsets the response, other values must be MessageResponse or the cast throws, and
        // unmatched fields are ignored.
        switch (field) {
            case RESPONSE:
                if (value == null) {
                    unsetResponse();
                    return;
                } else {
                    setResponse((MessageResponse) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean isSet(Field2 field) {
        // A null field is rejected explicitly with IllegalArgumentException.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case RESPONSE:
                return isSetResponse();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ProcessServerResponseArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ProcessServerResponseArgs that_processServerResponse_args = (ProcessServerResponseArgs) that;
        // Equal when both responses are unset, or both are set and equal
        Object that_element = that_processServerResponse_args.isSetResponse() ? Boolean.valueOf(true) : null;
        // that_element only flags whether the other side is set; when both are set, the answer
        // comes from MessageResponse.equals.
        if (!(this.response == null && that_element == null) && (this.response == null || that_element == null || !this.response.equals(that_processServerResponse_args.response))) {
            return false;
        }
        return true;
    }

    /**
     * A constant hash keeps equal instances consistent with equals, whatever their contents.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints processServerResponse_args(response:null) when unset; otherwise it embeds the
        // response's toString.
        StringBuilder sb = new StringBuilder("processServerResponse_args(");
        sb.append("response:");
        if (this.response == null) {
            sb.append("null");
        } else {
            sb.append(this.response);
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int compareTo(ProcessServerResponseArgs other) {
        if (getClass().equals(other.getClass())) {
            // An unset response sorts before a set one, because Boolean false compares below true.
            int lastComparison = Boolean.valueOf(isSetResponse()).compareTo(Boolean.valueOf(other.isSetResponse()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Two unset instances compare as 0; two set ones are ordered by TBaseHelper.compareTo
            // on their responses.
            if (!isSetResponse() || (lastComparison = TBaseHelper.compareTo(this.response, other.response)) == 0) {
                return 0;
            }
            return lastComparison;
        }
        // Ordering by class name, used only when the two runtime classes differ.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Repeats until a field header with type 0, the STOP marker, arrives, then closes the
        // struct.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // A field 1 whose type is not 12 is skipped, and the response field keeps its
                    // previous value.
                    if (field.type != 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A fresh object is created for each incoming field 1, so a response that
                        // was set earlier is replaced rather than merged, and then the nested
                        // struct reads itself from the same protocol.
                        this.response = new MessageResponse();
                        this.response.read(iprot);
                        break;
                    }
                default:
                    // Skips unknown ids by their type so the stream stays aligned for the next
                    // header.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // An unset response writes no field, and a set one is encoded by its own write inside the
        // field markers.
        if (this.response != null) {
            oprot.writeFieldBegin(RESPONSE_FIELD_DESC);
            this.response.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the receiver's read loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        // At class initialization: builds the map, makes it unmodifiable and registers it under
        // this class.
        Map<Field2, FieldMetaData> tmpMap = new EnumMap<>(Field2.class);
        // Records response as nested struct data of class MessageResponse.
        tmpMap.put(Field2.RESPONSE, new FieldMetaData("response", (byte) 3, new StructMetaData(TType.STRUCT, MessageResponse.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(ProcessServerResponseArgs.class, metaDataMap);
    }

    @Override // com.evernote.thrift.TBase
    public Field2 fieldForId(int fieldId) {
        return Field2.findByThriftId(fieldId);
    }
}
