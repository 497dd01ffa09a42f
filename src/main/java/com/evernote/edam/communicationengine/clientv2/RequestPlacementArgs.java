/*
 * Holds the single optional placement argument of a requestPlacement call and moves it to and from
 * a Thrift protocol stream. The nested field enum ties Thrift field id 1 and the name "placement"
 * to the field. The generic accessors isSet, getFieldValue and setFieldValue dispatch through that
 * enum to the typed accessors. A null placement means unset: write leaves the field out, and
 * equals, compareTo and toString all treat null as the unset state. The field metadata is built
 * once when the class loads and is registered with FieldMetaData under this class.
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

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class RequestPlacementArgs implements TFieldBase<RequestPlacementArgs, RequestPlacementArgs.RequestPlacementArgsField>, Cloneable, Comparable<RequestPlacementArgs> {
    /**
     * write() emits this struct name, and toString uses the same name as its prefix.
     */
    private static final TStruct STRUCT_DESC = new TStruct("requestPlacement_args");
    /**
     * Id 1 and type I32 must agree with the case in read() and with findByThriftId, or a round
     * trip would skip the field.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 1);
    /**
     * Filled once in the static block below and published read-only.
     */
    public static final Map<RequestPlacementArgsField, FieldMetaData> metaDataMap;
    private Placement placement;

    /**
     * Each constant carries its Thrift id and wire name; lookups by name go through BY_NAME and
     * lookups by id go through the switch in findByThriftId.
     */
    public enum RequestPlacementArgsField implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * The static block below fills this from every constant, so findByName("placement")
         * returns PLACEMENT and any other name returns null.
         */
        private static final Map<String, RequestPlacementArgsField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (RequestPlacementArgsField field : EnumSet.allOf(RequestPlacementArgsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private RequestPlacementArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static RequestPlacementArgsField findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Returns null for any id other than 1 instead of throwing, so fieldForId callers can
         * treat an unknown id as absent; findByThriftIdOrThrow is the variant that rejects unknown
         * ids.
         */
        public static RequestPlacementArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        public static RequestPlacementArgsField findByThriftIdOrThrow(int fieldId) {
            RequestPlacementArgsField byThriftId = findByThriftId(fieldId);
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
        // The EnumMap is wrapped as unmodifiable before it is stored, so holders of metaDataMap
        // cannot change it.
        Map enumMap = new EnumMap(RequestPlacementArgsField.class);
        enumMap.put(RequestPlacementArgsField.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(RequestPlacementArgs.class, metaDataMap);
    }

    public RequestPlacementArgs() {
    }

    public RequestPlacementArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Copies the placement reference; if the source is unset, the copy stays unset.
     */
    public RequestPlacementArgs(RequestPlacementArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }

    public RequestPlacementArgs deepCopy() {
        return new RequestPlacementArgs(this);
    }

    public void clear() {
        this.placement = null;
    }

    @Override
    public RequestPlacementArgsField fieldForId(int fieldId) {
        return RequestPlacementArgsField.findByThriftId(fieldId);
    }

    @Override
    public boolean isSet(RequestPlacementArgsField field) {
        // A null field is rejected with IllegalArgumentException rather than reported as unset.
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
    public Object getFieldValue(RequestPlacementArgsField field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(RequestPlacementArgsField field, Object value) {
        switch (field) {
            case PLACEMENT:
                // A null value clears the field; a non-null value that is not a Placement makes
                // the cast throw ClassCastException.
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
     * Only false has an effect, and it clears the field; true changes nothing, because being set
     * just means being non-null.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads fields until STOP. The placement is not reset first, so if the stream lacks field
        // 1, a value set before read() survives.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case (short) 1:
                        // A field with id 1 but the wrong wire type is consumed by skip, so the
                        // stream stays aligned, and placement keeps its earlier value.
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Maps the wire integer back to a Placement through findByValue.
                        this.placement = Placement.findByValue(iprot.readI32());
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
        // An unset placement writes no field at all, so a reader sees it as absent; a set one goes
        // out as its integer value.
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("requestPlacement_args(");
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
    public int compareTo(RequestPlacementArgs other) {
        if (getClass().equals(other.getClass())) {
            // Unset sorts before set: with this unset and other set, FALSE.compareTo(TRUE) gives
            // -1.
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
        if (!(that instanceof RequestPlacementArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        RequestPlacementArgs that2 = (RequestPlacementArgs) that;
        boolean this_present_placement = isSetPlacement();
        boolean that_present_placement = that2.isSetPlacement();
        // Two unset placements count as equal, and exactly one set counts as unequal.
        if (this_present_placement || that_present_placement) {
            if (!this_present_placement || !that_present_placement) {
                return false;
            }
            if (!this.placement.equals(that2.placement)) {
                return false;
            }
        }
        return true;
    }
}
