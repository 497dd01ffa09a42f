/*
 * Holds the one argument of the struct named placementIsVisible_args, an optional Placement, and
 * reads and writes it on a Thrift protocol stream. The nested Field2 enum maps field id 1 and the
 * name "placement" to that field, and getFieldValue, setFieldValue, isSet and fieldForId all
 * dispatch through it. A null placement is the unset state everywhere. write omits an unset
 * placement, and read leaves the value as it was unless field 1 arrives as an I32. equals,
 * compareTo and toString treat null as unset too. Class initialization registers the field
 * metadata with FieldMetaData.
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

public class PlacementIsVisibleArgs implements TFieldBase<PlacementIsVisibleArgs, PlacementIsVisibleArgs.Field2>, Cloneable, Comparable<PlacementIsVisibleArgs> {
    /**
     * Struct name that write() emits; read() calls readStructBegin but does not check the name it
     * gets back.
     */
    private static final TStruct STRUCT_DESC = new TStruct("placementIsVisible_args");
    /**
     * Descriptor for field 1; its I32 type is the type code 8 that read() accepts for this id, so
     * the two must change together.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 1);
    /**
     * Assigned once in the static initializer below and wrapped as unmodifiable, so callers can
     * look entries up but cannot add or replace them.
     */
    public static final Map<Field2, FieldMetaData> metaDataMap;
    /**
     * Null doubles as the unset marker; there is no separate isset flag, so every presence check
     * is a null test on this field.
     */
    private Placement placement;

    /**
     * Identifies the struct's fields by Thrift id and by name; with PLACEMENT as the only
     * constant, every lookup resolves to it or to nothing.
     */
    public enum Field2 implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * Filled by the static block below from every declared constant, so findByName knows only
         * the names declared in this enum.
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
         * Unknown names give null rather than an exception, and the lookup is case-sensitive, so
         * "Placement" with a capital P is not found.
         */
        public static Field2 findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Only id 1 maps to a constant; any other id, including 0 or a negative number, gives
         * null, and callers of this and fieldForId must expect that.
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
         * For callers that treat an unknown id as an error: id 2, for example, raises
         * IllegalArgumentException with the text "Field 2 doesn't exist!".
         */
        public static Field2 findByThriftIdOrThrow(int fieldId) {
            Field2 e = findByThriftId(fieldId);
            if (e != null) {
                return e;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    public PlacementIsVisibleArgs() {
    }

    public PlacementIsVisibleArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Copies the placement reference, so both instances point at the same Placement value; an
     * unset source leaves the new instance unset.
     */
    public PlacementIsVisibleArgs(PlacementIsVisibleArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }

    /**
     * Delegates to the copy constructor, so the copy is exactly as deep as that constructor's
     * reference copy of placement.
     */
    public PlacementIsVisibleArgs deepCopy() {
        return new PlacementIsVisibleArgs(this);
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
     * Only false has an effect, and it clears the field; true leaves it unchanged, because being
     * set here just means holding a non-null value.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    /**
     * Switching on a null field throws NullPointerException; the default branch is not reached
     * while PLACEMENT is the only constant.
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
        // A null value unsets the field, and a value that is not a Placement fails the cast with
        // ClassCastException; unknown fields are ignored silently.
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
        // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException
        // before the switch runs.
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
        if (that == null || !(that instanceof PlacementIsVisibleArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementIsVisibleArgs that_placementIsVisible_args = (PlacementIsVisibleArgs) that;
        // Equal when both placements are unset, or both are set and equal
        Object that_element = that_placementIsVisible_args.isSetPlacement() ? Boolean.valueOf(true) : null;
        // that_element only records whether the other side is set; for example, if this holds a
        // placement and the other is unset, that_element is null and the method returns false.
        if (!(this.placement == null && that_element == null) && (this.placement == null || that_element == null || !this.placement.equals(that_placementIsVisible_args.placement))) {
            return false;
        }
        return true;
    }

    /**
     * Returning a constant keeps hashCode consistent with equals for every pair of instances.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override // java.lang.Object
    public String toString() {
        // Yields placementIsVisible_args(placement:null) when unset; otherwise the Placement's own
        // toString follows the colon.
        StringBuilder sb = new StringBuilder("placementIsVisible_args(");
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
    public int compareTo(PlacementIsVisibleArgs other) {
        if (getClass().equals(other.getClass())) {
            // Boolean false orders below true, so an unset instance compared with a set one
            // returns a negative value before any placements are compared.
            int lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            // When both are unset the method returns 0 without calling TBaseHelper.compareTo,
            // which would otherwise receive two nulls.
            if (!isSetPlacement() || (lastComparison = TBaseHelper.compareTo(this.placement, other.placement)) == 0) {
                return 0;
            }
            return lastComparison;
        }
        // Reached only when the runtime classes differ, as with a subclass; the order then follows
        // the class names.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // The only exit is the STOP marker, field type 0, after which readStructEnd closes the
        // struct; fields may arrive in any order.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // Field 1 with any type other than 8 is skipped, and so is any other id; in
                    // both cases placement keeps whatever value it held before read was called.
                    if (field.type != 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Whatever findByValue returns for the number is stored; if that is null,
                        // the field reads back as unset.
                        this.placement = Placement.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    // Skipping by type consumes the unknown value so the next readFieldBegin
                    // starts on a field header.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // An unset placement is left out of the output entirely, so reading it back gives unset; a
        // set one is written as its getValue() number.
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
            oprot.writeFieldEnd();
        }
        // This STOP marker is what ends the read() loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        // Runs at class initialization: it builds the map, freezes it, and then registers it under
        // this class with FieldMetaData.
        Map<Field2, FieldMetaData> tmpMap = new EnumMap<>(Field2.class);
        // Records placement as enum-typed data whose values belong to Placement.
        tmpMap.put(Field2.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(PlacementIsVisibleArgs.class, metaDataMap);
    }

    @Override // com.evernote.thrift.TBase
    public Field2 fieldForId(int fieldId) {
        // Same lookup as Field2.findByThriftId, so any id other than 1 yields null.
        return Field2.findByThriftId(fieldId);
    }
}
