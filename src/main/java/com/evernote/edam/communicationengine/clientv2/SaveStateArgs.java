/*
 * Holds the single argument of a saveState call, an optional byte array, and moves it to and from
 * a Thrift protocol. write emits field id 1 only when the array is non-null, and read rebuilds it
 * by scanning fields until the stop marker. The nested enum maps the field id and name to the one
 * field, and the static metadata map describes that field keyed by the enum. Whether the field is
 * set means only that the array reference is non-null, so every setter, clear and unset method
 * follows that one rule.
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

public class SaveStateArgs implements TFieldBase<SaveStateArgs, SaveStateArgs.SaveStateField>, Cloneable, Comparable<SaveStateArgs> {
    /**
     * write hands these descriptors to the protocol, and read checks for the same id 1 and STRING
     * type, so the two must stay in step.
     */
    private static final TStruct STRUCT_DESC = new TStruct("saveState_args");
    private static final TField STATE_FIELD_DESC = new TField("state", TType.STRING, (short) 1);
    public static final Map<SaveStateField, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Null means unset. The array constructor and setState keep the caller's array by reference,
     * without copying it.
     */
    byte[] state;

    public enum SaveStateField implements TFieldIdEnum {
        STATE((short) 1, "state");
        
        private static final Map<String, SaveStateField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Fills the name index once, when the enum loads. BY_NAME is declared above this
            // block, so it already exists when the loop runs.
            for (SaveStateField field : EnumSet.allOf(SaveStateField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for any id other than 1. findByThriftIdOrThrow turns that null into an
         * IllegalArgumentException, so id 2 gives "Field 2 doesn't exist!".
         */
        public static SaveStateField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return STATE;
                default:
                    return null;
            }
        }

        public static SaveStateField findByThriftIdOrThrow(int fieldId) {
            SaveStateField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static SaveStateField findByName(String name) {
            return BY_NAME.get(name);
        }

        private SaveStateField(short thriftId, String fieldName) {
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
        // Builds the id-to-metadata map in an EnumMap, wraps it read-only before publishing it,
        // then passes it to FieldMetaData under this class.
        Map<SaveStateField, thrift.metadata.FieldMetaData> tmpMap = new EnumMap<>(SaveStateField.class);
        tmpMap.put(SaveStateField.STATE, new thrift.metadata.FieldMetaData("state", (byte) 3, new thrift.metadata.TypeMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(SaveStateArgs.class, metaDataMap);
    }

    public SaveStateArgs() {
    }

    public SaveStateArgs(byte[] state) {
        this();
        this.state = state;
    }

    /**
     * Copies the bytes into a new array, so later changes to one object's array don't reach the
     * other. An unset source leaves the copy unset.
     */
    public SaveStateArgs(SaveStateArgs other) {
        if (other.isSetState()) {
            this.state = new byte[other.state.length];
            System.arraycopy(other.state, 0, this.state, 0, other.state.length);
        }
    }

    public SaveStateArgs deepCopy() {
        return new SaveStateArgs(this);
    }

    public void clear() {
        this.state = null;
    }

    public byte[] getState() {
        return this.state;
    }

    public void setState(byte[] state) {
        this.state = state;
    }

    public void unsetState() {
        this.state = null;
    }

    public boolean isSetState() {
        return this.state != null;
    }

    /**
     * Passing true does nothing, because setness is only a non-null array. Only false has an
     * effect: it clears the field.
     */
    public void setStateIsSet(boolean value) {
        if (!value) {
            this.state = null;
        }
    }

    /**
     * A null value unsets the field rather than storing null, and a value that is not a byte[]
     * fails the cast with ClassCastException. A null field makes the enum switch throw
     * NullPointerException.
     */
    @Override
    public void setFieldValue(SaveStateField field, Object value) {
        switch (field) {
            case STATE:
                if (value == null) {
                    unsetState();
                    return;
                } else {
                    setState((byte[]) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public Object getFieldValue(SaveStateField field) {
        switch (field) {
            case STATE:
                return getState();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike setFieldValue and getFieldValue, this method rejects a null field up front with
     * IllegalArgumentException.
     */
    @Override
    public boolean isSet(SaveStateField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case STATE:
                return isSetState();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Two objects are equal when both lack the array, or when both arrays rank as 0 under
     * TBaseHelper.compareTo, so array contents count, not array identity. One set and one unset
     * are unequal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof SaveStateArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SaveStateArgs other = (SaveStateArgs) that;
        boolean this_present_state = isSetState();
        boolean that_present_state = other.isSetState();
        if ((this_present_state || that_present_state) && (!this_present_state || !that_present_state || TBaseHelper.compareTo(this.state, other.state) != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Every instance returns 0, so any two equal objects share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Orders first by class name, then unset before set, then by TBaseHelper.compareTo on the
     * bytes. Boolean false sorts before true, so comparing an unset object with a set one gives
     * -1. Two unset objects compare as 0.
     */
    @Override
    public int compareTo(SaveStateArgs other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetState()).compareTo(Boolean.valueOf(other.isSetState()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (!isSetState()) {
            return 0;
        }
        int lastComparison2 = TBaseHelper.compareTo(this.state, other.state);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        return 0;
    }

    @Override
    public SaveStateField fieldForId(int fieldId) {
        return SaveStateField.findByThriftId(fieldId);
    }

    /**
     * Reads field headers until the STOP type. The value is replaced only when id 1 arrives as
     * STRING, so input without it leaves any earlier value in place, and a repeated id 1 keeps the
     * last value read.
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.state = iprot.readBinary();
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
     * Leaves the field out when the array is null, but always writes the stop marker, which read
     * needs to leave its loop.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.state != null) {
            oprot.writeFieldBegin(STATE_FIELD_DESC);
            oprot.writeBinary(this.state);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * TBaseHelper.toString renders the bytes. An unset field prints as saveState_args(state:null).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("saveState_args(");
        sb.append("state:");
        if (this.state == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.state, sb);
        }
        sb.append(")");
        return sb.toString();
    }
}
