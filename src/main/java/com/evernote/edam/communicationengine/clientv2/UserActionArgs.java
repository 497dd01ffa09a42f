/*
 * Holds the two optional arguments of a userAction call, a placement and a string blob, and moves
 * them to and from a Thrift protocol stream. The nested field enum ties field id 1 to placement
 * and id 2 to blob. The generic accessors dispatch through that enum to the typed getters, setters
 * and unset methods. Either field is unset when null: write leaves it out, and equals, compareTo
 * and toString treat null as unset. equals and compareTo look at placement first and then at blob,
 * and read() fills only the fields present in the stream.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.protocol.TType;
import app.analytics.Placement;
import com.evernote.thrift.TFieldBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;
import thrift.metadata.TypeMetaData;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UserActionArgs implements TFieldBase<UserActionArgs, UserActionArgs.UserActionArgsField>, Cloneable, Comparable<UserActionArgs> {
    private static final TStruct STRUCT_DESC = new TStruct("userAction_args");
    /**
     * Declared before the placement descriptor, but write() still emits placement (id 1) ahead of
     * blob (id 2). Each id and type here must match its case in read().
     */
    private static final TField BLOB_FIELD_DESC = new TField("blob", TType.STRING, (short) 2);
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 1);
    /**
     * Filled once in the static block below and published read-only.
     */
    public static final Map<UserActionArgsField, FieldMetaData> metaDataMap;
    private String blob;
    private Placement placement;

    /**
     * Each constant carries its Thrift id and wire name, resolved by name through BY_NAME or by id
     * through findByThriftId.
     */
    public enum UserActionArgsField implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement"),
        BLOB((short) 2, "blob");
        
        /**
         * The static block below fills this from every constant, so "placement" and "blob" resolve
         * and any other name returns null.
         */
        private static final Map<String, UserActionArgsField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (UserActionArgsField field : EnumSet.allOf(UserActionArgsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private UserActionArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static UserActionArgsField findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Ids other than 1 and 2 return null instead of throwing; findByThriftIdOrThrow is the
         * strict form.
         */
        public static UserActionArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                case 2:
                    return BLOB;
                default:
                    return null;
            }
        }

        public static UserActionArgsField findByThriftIdOrThrow(int fieldId) {
            UserActionArgsField byThriftId = findByThriftId(fieldId);
            if (byThriftId != null) {
                return byThriftId;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    static {
        // The map gets one entry per field and is wrapped as unmodifiable before it is stored and
        // registered under this class.
        Map enumMap = new EnumMap(UserActionArgsField.class);
        enumMap.put(UserActionArgsField.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16, Placement.class)));
        enumMap.put(UserActionArgsField.BLOB, new FieldMetaData("blob", (byte) 3, new TypeMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(UserActionArgs.class, metaDataMap);
    }

    public UserActionArgs() {
    }

    /**
     * Either argument may be null, which leaves that field unset.
     */
    public UserActionArgs(Placement placement, String blob) {
        this();
        this.placement = placement;
        this.blob = blob;
    }

    /**
     * The copy shares the source's Placement and String references, and each field unset in the
     * source stays unset.
     */
    public UserActionArgs(UserActionArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
        if (other.isSetBlob()) {
            this.blob = other.blob;
        }
    }

    public UserActionArgs deepCopy() {
        return new UserActionArgs(this);
    }

    /**
     * Resets both fields to unset.
     */
    public void clear() {
        this.placement = null;
        this.blob = null;
    }

    @Override
    public UserActionArgsField fieldForId(int fieldId) {
        return UserActionArgsField.findByThriftId(fieldId);
    }

    @Override
    public boolean isSet(UserActionArgsField field) {
        // A null field is rejected with IllegalArgumentException rather than reported as unset.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PLACEMENT:
                return isSetPlacement();
            case BLOB:
                return isSetBlob();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Object getFieldValue(UserActionArgsField field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            case BLOB:
                return getBlob();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(UserActionArgsField field, Object value) {
        // For each field, a null value clears it and a non-null value is cast to the field's type;
        // a value of the wrong type throws ClassCastException.
        switch (field) {
            case PLACEMENT:
                if (value == null) {
                    unsetPlacement();
                    return;
                } else {
                    setPlacement((Placement) value);
                    return;
                }
            case BLOB:
                if (value == null) {
                    unsetBlob();
                    return;
                } else {
                    setBlob((String) value);
                    return;
                }
            default:
                return;
        }
    }

    public Placement getPlacement() {
        return this.placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void unsetPlacement() {
        this.placement = null;
    }

    public boolean isSetPlacement() {
        return this.placement != null;
    }

    /**
     * Only false has an effect, and it clears placement; true leaves it as is.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    public String getBlob() {
        return this.blob;
    }

    public void setBlob(String blob) {
        this.blob = blob;
    }

    public void unsetBlob() {
        this.blob = null;
    }

    public boolean isSetBlob() {
        return this.blob != null;
    }

    /**
     * Only false has an effect, and it clears blob; true leaves it as is.
     */
    public void setBlobIsSet(boolean value) {
        if (!value) {
            this.blob = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads fields until STOP without clearing anything first. A field missing from the stream
        // keeps whatever value it held before read(); for example, reading a stream with only
        // field 1 into an object whose blob is "x" leaves blob as "x".
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case (short) 1:
                        // A wrong wire type under a known id is skipped, so the stream stays
                        // aligned and the field keeps its earlier value. For example, an I32
                        // arriving under id 2 leaves blob unchanged.
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Maps the wire integer back to a Placement through findByValue.
                        this.placement = Placement.findByValue(iprot.readI32());
                        break;
                    case (short) 2:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.blob = iprot.readString();
                        break;
                    default:
                        // Unknown ids are skipped rather than failing the read.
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

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Each field is written only when non-null, so an unset field never appears on the wire;
        // placement goes out as its integer value.
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
            oprot.writeFieldEnd();
        }
        if (this.blob != null) {
            oprot.writeFieldBegin(BLOB_FIELD_DESC);
            oprot.writeString(this.blob);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Unset fields print as null; for example, an unset placement and a blob of "x" give
        // "userAction_args(placement:null, blob:x)".
        StringBuilder sb = new StringBuilder("userAction_args(");
        sb.append("placement:");
        if (this.placement == null) {
            sb.append("null");
        } else {
            sb.append(this.placement);
        }
        sb.append(", ");
        sb.append("blob:");
        if (this.blob == null) {
            sb.append("null");
        } else {
            sb.append(this.blob);
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int compareTo(UserActionArgs other) {
        if (getClass().equals(other.getClass())) {
            // Unset sorts before set: FALSE.compareTo(TRUE) gives -1 when only other has a
            // placement.
            int lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetPlacement()) {
                lastComparison = TBaseHelper.compareTo(this.placement, other.placement);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            // blob decides the order only when placement ties, meaning both are unset or both
            // compare equal; the same rule puts an unset blob first.
            lastComparison = Boolean.valueOf(isSetBlob()).compareTo(Boolean.valueOf(other.isSetBlob()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetBlob()) {
                lastComparison = TBaseHelper.compareTo(this.blob, other.blob);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Objects of different classes are ordered by class name.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof UserActionArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        UserActionArgs that2 = (UserActionArgs) that;
        boolean this_present_placement = isSetPlacement();
        boolean that_present_placement = that2.isSetPlacement();
        // Each field matches when both sides are unset or both are set and equal; one side set and
        // the other unset makes the objects unequal.
        if (this_present_placement || that_present_placement) {
            if (!this_present_placement || !that_present_placement) {
                return false;
            }
            if (!this.placement.equals(that2.placement)) {
                return false;
            }
        }
        // The blob is checked with String.equals only after the placements have matched.
        boolean this_present_blob = isSetBlob();
        boolean that_present_blob = that2.isSetBlob();
        if (this_present_blob || that_present_blob) {
            if (!this_present_blob || !that_present_blob) {
                return false;
            }
            if (!this.blob.equals(that2.blob)) {
                return false;
            }
        }
        return true;
    }
}
