/*
 * Holds an optional list of Placement values and converts it to and from a Thrift struct named
 * placementsAvailable_args, where field id 1 is a list of 32-bit integers. The nested Fields enum
 * maps that id and name to a constant used by getFieldValue, setFieldValue and isSet to reach the
 * typed accessors. A null list is the only unset state, distinct from an empty list, which is set
 * and is written as a list of size zero. read builds a new list from field 1 only when its wire
 * type is a list, and the copy constructor gives the copy its own ArrayList.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TFieldBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;
import thrift.metadata.ListMetaData;
import app.analytics.Placement;

public class PlacementsAvailableArgs implements TFieldBase<PlacementsAvailableArgs, PlacementsAvailableArgs.Fields>, Cloneable, Comparable<PlacementsAvailableArgs> {
    private static final TStruct STRUCT_DESC = new TStruct("placementsAvailable_args");
    /**
     * Header for the list field; read accepts field 1 only when its type is LIST, so both sides
     * depend on this type.
     */
    private static final TField PLACEMENTS_FIELD_DESC = new TField("placements", TType.LIST, (short) 1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Null means unset; an empty list counts as set. The list held may be the caller's own, since
     * the list constructor and setPlacements store the reference without copying.
     */
    List<Placement> placements;

    public enum Fields implements TFieldIdEnum {
        /**
         * PLACEMENTS is the only constant, so id 1 or "placements" find it and any other id or
         * name gives null.
         */
        PLACEMENTS((short) 1, "placements");
        
        private static final Map<String, Fields> BY_NAME;
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Built once at class load from every constant; lookups are exact and case sensitive.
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
                    return PLACEMENTS;
                default:
                    return null;
            }
        }

        /**
         * Turns an unknown id into an IllegalArgumentException naming it, e.g. "Field 3 doesn't
         * exist!".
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
        // Describes the field as a list of enum values, wraps the map read-only, and registers it
        // with FieldMetaData under this class.
        Map enumMap = new EnumMap(Fields.class);
        enumMap.put(Fields.PLACEMENTS, new FieldMetaData("placements", (byte) 3, new ListMetaData(TType.LIST, new EnumMetaData((byte) 16, Placement.class))));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(PlacementsAvailableArgs.class, metaDataMap);
    }

    @Override
    public Fields fieldForId(int fieldId) {
        return Fields.findByThriftId(fieldId);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through in this struct.
     */
    public PlacementsAvailableArgs(List<Placement> list) {
        this();
        this.placements = list;
    }

    /**
     * Builds a fresh ArrayList holding the same enum constants, so adding to or removing from the
     * copy's list leaves the source untouched; an unset source leaves this one unset.
     */
    public PlacementsAvailableArgs(PlacementsAvailableArgs placementsAvailableArgs) {
        if (placementsAvailableArgs.isSetPlacements()) {
            List arrayList = new ArrayList();
            for (Placement placement : placementsAvailableArgs.placements) {
                arrayList.add(placement);
            }
            this.placements = arrayList;
        }
    }

    public PlacementsAvailableArgs deepCopy() {
        return new PlacementsAvailableArgs(this);
    }

    public void clear() {
        this.placements = null;
    }

    /**
     * Returns 0 both when unset and when the list is empty, so size alone cannot tell the two
     * apart; isSetPlacements can.
     */
    public int getPlacementsSize() {
        return this.placements == null ? 0 : this.placements.size();
    }

    /**
     * Returns null rather than an empty iterator when unset, so callers must check before
     * iterating.
     */
    public Iterator<Placement> getPlacementsIterator() {
        return this.placements == null ? null : this.placements.iterator();
    }

    /**
     * Creates the list on first use, so adding to an unset struct makes it set with one element.
     */
    public void addToPlacements(Placement placement) {
        if (this.placements == null) {
            this.placements = new ArrayList();
        }
        this.placements.add(placement);
    }

    public List<Placement> getPlacements() {
        return this.placements;
    }

    public void setPlacements(List<Placement> list) {
        this.placements = list;
    }

    public void unsetPlacements() {
        this.placements = null;
    }

    public boolean isSetPlacements() {
        return this.placements != null;
    }

    /**
     * Only false has an effect; true cannot create a list.
     */
    public void setPlacementsIsSet(boolean value) {
        if (!value) {
            this.placements = null;
        }
    }

    @Override
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            case PLACEMENTS:
                return getPlacements();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Fields fields, Object value) {
        switch (fields) {
            case PLACEMENTS:
                if (value == null) {
                    unsetPlacements();
                    return;
                } else {
                    setPlacements((List) value);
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
                case PLACEMENTS:
                    return isSetPlacements();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object obj) {
        // Null and other types return false before the cast; two unset instances are equal, while
        // set lists must match element by element in the same order, so [A, B] differs from [B,
        // A].
        if (!(obj instanceof PlacementsAvailableArgs)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        PlacementsAvailableArgs placementsAvailableArgs = (PlacementsAvailableArgs) obj;
        boolean isSetPlacements = isSetPlacements();
        boolean isSetPlacements2 = placementsAvailableArgs.isSetPlacements();
        if (isSetPlacements || isSetPlacements2) {
            return isSetPlacements && isSetPlacements2 && this.placements.equals(placementsAvailableArgs.placements);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(PlacementsAvailableArgs placementsAvailableArgs) {
        // Different runtime classes are ordered by their names alone.
        if (!getClass().equals(placementsAvailableArgs.getClass())) {
            return getClass().getName().compareTo(placementsAvailableArgs.getClass().getName());
        }
        // Unset sorts before set, an empty list included, since false orders before true; both
        // unset returns 0 next.
        int compareTo = Boolean.valueOf(isSetPlacements()).compareTo(Boolean.valueOf(placementsAvailableArgs.isSetPlacements()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (!isSetPlacements()) {
            return 0;
        }
        // Both lists are non-null here; TBaseHelper.compareTo on the two lists decides the order.
        compareTo = TBaseHelper.compareTo(this.placements, placementsAvailableArgs.placements);
        if (compareTo != 0) {
            return compareTo;
        }
        return 0;
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        // Reads headers until the stop marker; a list already held is replaced only when a usable
        // field 1 arrives.
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (readFieldBegin.id) {
                case (short) 1:
                    // A field 1 of another type is skipped by type, leaving the current list as it
                    // was.
                    if (readFieldBegin.type != TType.LIST) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    TList readListBegin = tProtocol.readListBegin();
                    // Uses the declared element count as the initial capacity, then reads exactly
                    // that many integers.
                    this.placements = new ArrayList(readListBegin.size);
                    for (int i = 0; i < readListBegin.size; i++) {
                        // Each integer becomes whatever Placement.findByValue returns for it, kept
                        // in the order received.
                        this.placements.add(Placement.findByValue(tProtocol.readI32()));
                    }
                    // Closes the list before readFieldEnd, matching the order in which write opens
                    // and closes them.
                    tProtocol.readListEnd();
                    break;
                default:
                    // Unknown ids are skipped, so input with extra fields still parses.
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        // An unset list is omitted; an empty list is still written, as a list header with size 0.
        if (this.placements != null) {
            tProtocol.writeFieldBegin(PLACEMENTS_FIELD_DESC);
            // The header carries the element type I32 and the count, which read uses to know how
            // many integers follow.
            tProtocol.writeListBegin(new TList(TType.I32, this.placements.size()));
            for (Placement placement : this.placements) {
                // Each element goes out as its getValue number, the counterpart of findByValue in
                // read.
                tProtocol.writeI32(placement.getValue());
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        // Always written so the reader's loop ends even when no field was sent.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    @Override
    public String toString() {
        // Uses the list's own toString, giving text like
        // placementsAvailable_args(placements:[...]), or placements:null when unset.
        StringBuilder stringBuilder = new StringBuilder("placementsAvailable_args(");
        stringBuilder.append("placements:");
        if (this.placements == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(this.placements);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public PlacementsAvailableArgs() {
    }
}
