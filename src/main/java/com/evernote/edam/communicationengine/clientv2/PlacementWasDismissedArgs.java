/*
 * Carries the single optional Placement argument of the struct named placementWasDismissed_args
 * and serializes it over a Thrift protocol. Field2 ties field id 1 and the name "placement" to
 * that argument, and the generic accessors getFieldValue, setFieldValue and isSet route through
 * it. No flag is kept beside the value: a null placement is unset, write skips it, equals and
 * compareTo treat it as unset, and toString prints it as null. read fills the field only from an
 * I32 value under id 1. A static initializer registers the field metadata with FieldMetaData when
 * the class loads.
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
import app.analytics.Placement;
import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;

public class PlacementWasDismissedArgs implements TFieldBase<PlacementWasDismissedArgs, PlacementWasDismissedArgs.Field2>, Cloneable, Comparable<PlacementWasDismissedArgs> {
    /**
     * Name passed to writeStructBegin; the name returned by readStructBegin on the read side is
     * ignored.
     */
    private static final TStruct STRUCT_DESC = new TStruct("placementWasDismissed_args");
    /**
     * Field 1 is declared as I32, matching the type code 8 that read() requires before it decodes
     * a placement.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 1);
    /**
     * Built in the static block below and exposed only as an unmodifiable view.
     */
    public static final Map<Field2, FieldMetaData> metaDataMap;
    /**
     * Presence is tracked solely by this reference being non-null.
     */
    private Placement placement;

    /**
     * Maps the struct's only field between its Thrift id and its name; lookups either return
     * PLACEMENT or return null.
     */
    public enum Field2 implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * Populated from every constant by the static block below, so only "placement" is present
         * as a key.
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
         * Returns null for an unknown name; matching is exact, so a different letter case misses.
         */
        public static Field2 findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Id 1 returns PLACEMENT; every other int, such as 0 or 7, returns null.
         */
        public static Field2 findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        /**
         * Turns the null from findByThriftId into IllegalArgumentException, for example "Field 7
         * doesn't exist!" for id 7.
         */
        public static Field2 findByThriftIdOrThrow(int fieldId) {
            Field2 e = findByThriftId(fieldId);
            if (e != null) {
                return e;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    public PlacementWasDismissedArgs() {
    }

    public PlacementWasDismissedArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Takes over the source's placement reference as is; when the source is unset, this instance
     * stays unset.
     */
    public PlacementWasDismissedArgs(PlacementWasDismissedArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }

    /**
     * Relies on the copy constructor, so the copy holds the same placement reference as the
     * original.
     */
    public PlacementWasDismissedArgs deepCopy() {
        return new PlacementWasDismissedArgs(this);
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
     * Passing true does nothing, since a value cannot be invented; passing false clears the
     * placement.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    /**
     * A null argument fails at the switch with NullPointerException; the default case stays
     * unreachable while PLACEMENT is the only constant.
     */
    @Override
    public Object getFieldValue(Field2 field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Field2 field, Object value) {
        // Null unsets, any other object is cast to Placement and may throw ClassCastException, and
        // fields outside the enum are ignored.
        switch (field) {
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
    public boolean isSet(Field2 field) {
        // A null field is checked explicitly and raises IllegalArgumentException, unlike in
        // getFieldValue.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PLACEMENT:
                return isSetPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof PlacementWasDismissedArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementWasDismissedArgs that_placementWasDismissed_args = (PlacementWasDismissedArgs) that;
        // Equal when both placements are unset, or both are set and equal
        Object that_element = that_placementWasDismissed_args.isSetPlacement() ? Boolean.valueOf(true) : null;
        // Worked case: this unset and the other set gives that_element true, so the first clause
        // holds and this.placement == null returns false.
        if (!(this.placement == null && that_element == null) && (this.placement == null || that_element == null || !this.placement.equals(that_placementWasDismissed_args.placement))) {
            return false;
        }
        return true;
    }

    /**
     * A fixed value satisfies the rule that equal instances share a hash code, whatever their
     * placements.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints, for example, placementWasDismissed_args(placement:null) when the field is unset.
        StringBuilder sb = new StringBuilder("placementWasDismissed_args(");
        sb.append("placement:");
        if (this.placement == null) {
            sb.append("null");
        } else {
            sb.append(this.placement);
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int compareTo(PlacementWasDismissedArgs other) {
        if (getClass().equals(other.getClass())) {
            // Set-ness decides first: false sorts before true, so an unset instance orders ahead
            // of a set one.
            int lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Two unset instances compare equal at once; otherwise the result of
            // TBaseHelper.compareTo on the two placements decides.
            if (!isSetPlacement() || (lastComparison = TBaseHelper.compareTo(this.placement, other.placement)) == 0) {
                return 0;
            }
            return lastComparison;
        }
        // Falls back to ordering by class name when the two runtime classes differ.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops over field headers until one has type 0, the STOP marker; nothing else ends the
        // loop normally.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // A placement field sent with a type other than 8 is discarded by skip rather
                    // than misread, and any earlier value of placement stays in place.
                    if (field.type != 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // The decoded number is mapped through findByValue and stored without
                        // checks, so a null result leaves the field unset.
                        this.placement = Placement.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    // Ids other than 1 are consumed by type, which keeps the stream positioned at
                    // the next field header.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes each field that was read or skipped before the next header is read.
            iprot.readFieldEnd();
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Omitting a null placement means a reader sees no field 1 and leaves its own value
        // unchanged.
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
            oprot.writeFieldEnd();
        }
        // Terminates the field list; without it the reader's loop would not find its exit.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        // Executed once when the class is initialized: it fills the map, makes it unmodifiable and
        // registers it for this class.
        Map<Field2, FieldMetaData> tmpMap = new EnumMap<>(Field2.class);
        // Registers placement as enum metadata bound to the Placement class.
        tmpMap.put(Field2.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(PlacementWasDismissedArgs.class, metaDataMap);
    }

    @Override // com.evernote.thrift.TBase
    public Field2 fieldForId(int fieldId) {
        return Field2.findByThriftId(fieldId);
    }
}
