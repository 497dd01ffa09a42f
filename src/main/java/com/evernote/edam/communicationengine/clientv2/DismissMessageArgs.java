/*
 * Holds one optional Placement value and converts it to and from a Thrift struct named
 * dismissMessage_args, with field id 1 carried as a 32-bit integer. The nested Fields enum maps
 * that id and name to a constant, and the generic accessors getFieldValue, setFieldValue and isSet
 * dispatch on the constant to the typed getter, setter and null check. A null placement is the
 * only unset state, so clear, unsetPlacement and setPlacementIsSet(false) all reset the same
 * thing, and write then leaves the field out. read changes placement only when it meets field 1
 * with integer type, skipping everything else until the stop marker.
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
import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;
import app.analytics.Placement;

public class DismissMessageArgs implements TFieldBase<DismissMessageArgs, DismissMessageArgs.Fields>, Cloneable, Comparable<DismissMessageArgs> {
    private static final TStruct STRUCT_DESC = new TStruct("dismissMessage_args");
    /**
     * Header written before the value; its id 1 and I32 type must match the checks in read, or a
     * written value would be skipped on the way back in.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Package-private and nullable; no separate isset flag is kept, so null alone means unset.
     */
    Placement placement;

    /**
     * Only PLACEMENT exists, so the lookups below return it for id 1 or the name "placement" and
     * null for anything else.
     */
    public enum Fields implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        private static final Map<String, Fields> BY_NAME;
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Filled once at class load from every constant; String keys are case sensitive, so a
            // name differing only in case finds nothing.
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
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId, but an unknown id such as 2 becomes an
         * IllegalArgumentException naming that id instead of a null.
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
        // Builds the per-field metadata, wraps it read-only so callers cannot change it, and
        // registers it with FieldMetaData under this class.
        Map enumMap = new EnumMap(Fields.class);
        enumMap.put(Fields.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(DismissMessageArgs.class, metaDataMap);
    }

    @Override
    public Fields fieldForId(int fieldId) {
        return Fields.findByThriftId(fieldId);
    }

    public DismissMessageArgs() {
    }

    public DismissMessageArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Copies placement only when set; the enum constant itself is shared, which suffices because
     * each enum constant is a single instance. A null source throws NullPointerException at the
     * isSetPlacement call.
     */
    public DismissMessageArgs(DismissMessageArgs dismissMessageArgs) {
        if (dismissMessageArgs.isSetPlacement()) {
            this.placement = dismissMessageArgs.placement;
        }
    }

    public DismissMessageArgs deepCopy() {
        return new DismissMessageArgs(this);
    }

    public void clear() {
        this.placement = null;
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
     * Being set means non-null and no value is supplied here, so true does nothing and only false
     * clears the field.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    @Override
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Fields fields, Object value) {
        switch (fields) {
            case PLACEMENT:
                if (value == null) {
                    unsetPlacement();
                    return;
                } else {
                    setPlacement((Placement) value);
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
                case PLACEMENT:
                    return isSetPlacement();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test runs first, so null and other types return false before the cast;
        // two instances that both lack a placement are equal.
        if (!(obj instanceof DismissMessageArgs)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        DismissMessageArgs dismissMessageArgs = (DismissMessageArgs) obj;
        boolean isSetPlacement = isSetPlacement();
        boolean isSetPlacement2 = dismissMessageArgs.isSetPlacement();
        if (isSetPlacement || isSetPlacement2) {
            return isSetPlacement && isSetPlacement2 && this.placement.equals(dismissMessageArgs.placement);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(DismissMessageArgs dismissMessageArgs) {
        // Different runtime classes are ordered by class name, without looking at placement.
        if (!getClass().equals(dismissMessageArgs.getClass())) {
            return getClass().getName().compareTo(dismissMessageArgs.getClass().getName());
        }
        // Boolean order puts false before true, so an instance without a placement sorts before
        // one with any placement; two unset instances return 0 at the next check.
        int compareTo = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(dismissMessageArgs.isSetPlacement()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (!isSetPlacement()) {
            return 0;
        }
        // Both placements are non-null here, and the order comes from TBaseHelper.compareTo on the
        // two values.
        compareTo = TBaseHelper.compareTo(this.placement, dismissMessageArgs.placement);
        if (compareTo != 0) {
            return compareTo;
        }
        return 0;
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        // Reads field headers until the stop marker; a placement already set stays as it was when
        // the input has no usable field 1.
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (readFieldBegin.id) {
                case (short) 1:
                    // Field 1 with another wire type is skipped rather than failing, leaving
                    // placement unchanged.
                    if (readFieldBegin.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    // Stores whatever Placement.findByValue returns for the integer read.
                    this.placement = Placement.findByValue(tProtocol.readI32());
                    break;
                // Unknown ids are skipped by their type, so input carrying extra fields still
                // parses.
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            // Runs after every field, skipped ones included, before the next header is read.
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        // An unset placement is left out entirely, so the reader sees only the stop marker.
        if (this.placement != null) {
            tProtocol.writeFieldBegin(PLACEMENT_FIELD_DESC);
            // Encodes the enum by its getValue number, the counterpart of findByValue in read.
            tProtocol.writeI32(this.placement.getValue());
            tProtocol.writeFieldEnd();
        }
        // The stop marker is written even when no field was, so the reader's loop always has an
        // end.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    @Override
    public String toString() {
        // Gives dismissMessage_args(placement:null) when unset, otherwise the Placement's own
        // toString inside the parentheses.
        StringBuilder stringBuilder = new StringBuilder("dismissMessage_args(");
        stringBuilder.append("placement:");
        if (this.placement == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(this.placement);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
