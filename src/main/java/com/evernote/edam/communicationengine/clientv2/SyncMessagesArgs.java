/*
 * Holds one optional MessageRequest as the argument struct of a syncMessages call and converts it
 * to and from a Thrift protocol. write puts the request out as struct field 1 only when it is
 * non-null. read creates a new MessageRequest and has it read the nested fields from the same
 * stream. The nested enum ties field id 1 and the name "request" to the one field, and the static
 * block registers the field's metadata keyed by that enum. Setness is only a non-null reference,
 * which every accessor, comparison and copy here follows.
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
import java.util.Map;
import app.analytics.MessageRequest;

public class SyncMessagesArgs implements TFieldBase<SyncMessagesArgs, SyncMessagesArgs.SyncMessagesField>, Cloneable, Comparable<SyncMessagesArgs> {
    /**
     * The struct name and field 1, typed STRUCT, used by write. read accepts the field only when
     * its header carries this type.
     */
    private static final TStruct STRUCT_DESC = new TStruct("syncMessages_args");
    private static final TField REQUEST_FIELD_DESC = new TField("request", TType.STRUCT, (short) 1);
    public static final Map<SyncMessagesField, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Null means unset. The constructor that takes a MessageRequest and setRequest keep that same
     * object.
     */
    MessageRequest request;

    public enum SyncMessagesField implements TFieldIdEnum {
        REQUEST((short) 1, "request");
        
        private static final Map<String, SyncMessagesField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Builds the name-to-constant map used by findByName. It is declared above this block,
            // so it already exists when the loop runs.
            for (SyncMessagesField field : EnumSet.allOf(SyncMessagesField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Id 1 is the only known id, and others return null. findByThriftIdOrThrow raises
         * IllegalArgumentException with the id in its message instead.
         */
        public static SyncMessagesField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return REQUEST;
                default:
                    return null;
            }
        }

        public static SyncMessagesField findByThriftIdOrThrow(int fieldId) {
            SyncMessagesField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static SyncMessagesField findByName(String name) {
            return BY_NAME.get(name);
        }

        private SyncMessagesField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    static {
        // Describes the field as a MessageRequest struct, makes the map unmodifiable, and passes
        // it to FieldMetaData under this class.
        Map<SyncMessagesField, thrift.metadata.FieldMetaData> tmpMap = new EnumMap<>(SyncMessagesField.class);
        tmpMap.put(SyncMessagesField.REQUEST, new thrift.metadata.FieldMetaData("request", (byte) 3, new thrift.metadata.StructMetaData(TType.STRUCT, MessageRequest.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(SyncMessagesArgs.class, metaDataMap);
    }

    public SyncMessagesArgs() {
    }

    public SyncMessagesArgs(MessageRequest request) {
        this();
        this.request = request;
    }

    /**
     * Gives the copy its own MessageRequest made with MessageRequest's copy constructor. An unset
     * source stays unset.
     */
    public SyncMessagesArgs(SyncMessagesArgs other) {
        if (other.isSetRequest()) {
            this.request = new MessageRequest(other.request);
        }
    }

    public SyncMessagesArgs deepCopy() {
        return new SyncMessagesArgs(this);
    }

    public void clear() {
        this.request = null;
    }

    public MessageRequest getRequest() {
        return this.request;
    }

    public void setRequest(MessageRequest request) {
        this.request = request;
    }

    public void unsetRequest() {
        this.request = null;
    }

    public boolean isSetRequest() {
        return this.request != null;
    }

    /**
     * Setting true has no effect, since there is no request to create. false drops the request.
     */
    public void setRequestIsSet(boolean value) {
        if (!value) {
            this.request = null;
        }
    }

    /**
     * null unsets the request, and a value of another type fails the MessageRequest cast. A null
     * field makes the switch throw NullPointerException.
     */
    @Override
    public void setFieldValue(SyncMessagesField field, Object value) {
        switch (field) {
            case REQUEST:
                if (value == null) {
                    unsetRequest();
                    return;
                } else {
                    setRequest((MessageRequest) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public Object getFieldValue(SyncMessagesField field) {
        switch (field) {
            case REQUEST:
                return getRequest();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field gets IllegalArgumentException rather than reaching the switch.
     */
    @Override
    public boolean isSet(SyncMessagesField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case REQUEST:
                return isSetRequest();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Both unset counts as equal. Otherwise both must be set and MessageRequest.equals must agree,
     * so a set and an unset object differ.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof SyncMessagesArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SyncMessagesArgs other = (SyncMessagesArgs) that;
        boolean this_present_request = isSetRequest();
        boolean that_present_request = other.isSetRequest();
        if ((this_present_request || that_present_request) && (!this_present_request || !that_present_request || !this.request.equals(other.request))) {
            return false;
        }
        return true;
    }

    /**
     * Always 0, so equal objects always share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Sorts by class name, then unset before set, and only then by TBaseHelper.compareTo on the
     * two requests. Two unset objects give 0.
     */
    @Override
    public int compareTo(SyncMessagesArgs other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetRequest()).compareTo(Boolean.valueOf(other.isSetRequest()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (!isSetRequest()) {
            return 0;
        }
        int lastComparison2 = TBaseHelper.compareTo(this.request, other.request);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        return 0;
    }

    @Override
    public SyncMessagesField fieldForId(int fieldId) {
        return SyncMessagesField.findByThriftId(fieldId);
    }

    /**
     * Consumes field headers until STOP. Anything but id 1 typed STRUCT is skipped, so absent
     * input keeps the existing request.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                // Fields with an unknown id or an unexpected type are skipped.
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new MessageRequest is made for every id 1 seen, so a repeated field
                        // replaces the earlier one rather than merging into it.
                        this.request = new MessageRequest();
                        this.request.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                return;
            }
        }
    }

    /**
     * The request serializes its own fields between the field markers. The stop marker comes last
     * whether or not a request was written, and read waits for it.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD_DESC);
            this.request.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Renders syncMessages_args(request:...) with the request's toString, or null when it is
     * unset.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("syncMessages_args(");
        sb.append("request:");
        if (this.request == null) {
            sb.append("null");
        } else {
            sb.append(this.request);
        }
        sb.append(")");
        return sb.toString();
    }
}
