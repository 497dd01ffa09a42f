/*
 * Carries one optional ShowRequest as the argument struct of a show call and reads or writes it
 * through a Thrift protocol. write emits the request as struct field 1 only when it is non-null.
 * read builds a new ShowRequest and delegates the nested fields to it. The nested enum links field
 * id 1 and the name "request" to the single field, and the static block publishes its metadata
 * keyed by that enum. Presence is exactly a non-null request, and the setters, clear, equals,
 * compareTo and the copy constructor all follow that rule.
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
import app.analytics.ShowRequest;

public class ShowArgs implements TFieldBase<ShowArgs, ShowArgs.ShowField>, Cloneable, Comparable<ShowArgs> {
    /**
     * write sends these descriptors, and read expects field 1 with type STRUCT to match them.
     */
    private static final TStruct STRUCT_DESC = new TStruct("show_args");
    private static final TField REQUEST_FIELD_DESC = new TField("request", TType.STRUCT, (short) 1);
    public static final Map<ShowField, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Null means unset. The one-argument constructor and setRequest store the reference they are
     * given.
     */
    ShowRequest request;

    public enum ShowField implements TFieldIdEnum {
        REQUEST((short) 1, "request");
        
        private static final Map<String, ShowField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Fills the name lookup for findByName when the enum loads. Its declaration comes
            // first, so the map exists before this loop runs.
            for (ShowField field : EnumSet.allOf(ShowField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Only id 1 maps to a field, and anything else gives null. findByThriftIdOrThrow turns
         * that null into an IllegalArgumentException.
         */
        public static ShowField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return REQUEST;
                default:
                    return null;
            }
        }

        public static ShowField findByThriftIdOrThrow(int fieldId) {
            ShowField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static ShowField findByName(String name) {
            return BY_NAME.get(name);
        }

        private ShowField(short thriftId, String fieldName) {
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
        // Wraps the metadata map read-only and registers it with FieldMetaData under this class,
        // recording the field as a ShowRequest struct.
        Map<ShowField, thrift.metadata.FieldMetaData> tmpMap = new EnumMap<>(ShowField.class);
        tmpMap.put(ShowField.REQUEST, new thrift.metadata.FieldMetaData("request", (byte) 3, new thrift.metadata.StructMetaData(TType.STRUCT, ShowRequest.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(ShowArgs.class, metaDataMap);
    }

    public ShowArgs() {
    }

    public ShowArgs(ShowRequest request) {
        this();
        this.request = request;
    }

    /**
     * The new object gets its own ShowRequest made by ShowRequest's copy constructor. If the
     * source has none, the copy stays unset.
     */
    public ShowArgs(ShowArgs other) {
        if (other.isSetRequest()) {
            this.request = new ShowRequest(other.request);
        }
    }

    public ShowArgs deepCopy() {
        return new ShowArgs(this);
    }

    public void clear() {
        this.request = null;
    }

    public ShowRequest getRequest() {
        return this.request;
    }

    public void setRequest(ShowRequest request) {
        this.request = request;
    }

    public void unsetRequest() {
        this.request = null;
    }

    public boolean isSetRequest() {
        return this.request != null;
    }

    /**
     * true is ignored, because a request can only be set by assigning one. false clears the
     * request.
     */
    public void setRequestIsSet(boolean value) {
        if (!value) {
            this.request = null;
        }
    }

    /**
     * A null value unsets the request, and a non-ShowRequest value fails the cast. A null field
     * makes the enum switch throw NullPointerException.
     */
    @Override
    public void setFieldValue(ShowField field, Object value) {
        switch (field) {
            case REQUEST:
                if (value == null) {
                    unsetRequest();
                    return;
                } else {
                    setRequest((ShowRequest) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public Object getFieldValue(ShowField field) {
        switch (field) {
            case REQUEST:
                return getRequest();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Throws IllegalArgumentException for a null field before the switch runs.
     */
    @Override
    public boolean isSet(ShowField field) {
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
     * Returns true when both requests are absent, or when both are present and ShowRequest.equals
     * holds. A present request and an absent one are never equal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ShowArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ShowArgs other = (ShowArgs) that;
        boolean this_present_request = isSetRequest();
        boolean that_present_request = other.isSetRequest();
        if ((this_present_request || that_present_request) && (!this_present_request || !that_present_request || !this.request.equals(other.request))) {
            return false;
        }
        return true;
    }

    /**
     * Constant 0 for every instance, which keeps equal objects on the same hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Class name first, then presence, where absent sorts before present, so an absent request
     * against a present one gives -1. Then TBaseHelper.compareTo decides between two present
     * requests.
     */
    @Override
    public int compareTo(ShowArgs other) {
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
    public ShowField fieldForId(int fieldId) {
        return ShowField.findByThriftId(fieldId);
    }

    /**
     * Reads field headers until STOP, skipping unknown ids and any id 1 whose type is not STRUCT.
     * A struct with no usable field leaves the current request as it was.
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
                        // Each id 1 gets a fresh ShowRequest, so a duplicate id replaces the
                        // earlier request rather than adding to it.
                        this.request = new ShowRequest();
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
     * The request writes its own fields inside the field markers. The stop marker is always
     * written, because read relies on it to end its loop.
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
     * Uses the request's toString, or null when it is absent, inside show_args(...).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("show_args(");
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
