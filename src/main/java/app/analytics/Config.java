/*
 * Holds a single optional 64-bit cooldown period and moves it to and from a Thrift protocol as
 * field id 1. Because a long cannot be null, a one-slot boolean array records whether the value is
 * set, and write, equals, compareTo, toString and isSet decide presence from that flag rather than
 * the value. setCooldownPeriodMillis and a successful read raise the flag;
 * unsetCooldownPeriodMillis and clear lower it. The static block registers field metadata with
 * thrift.metadata.FieldMetaData at class initialisation.
 */
package app.analytics;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TFieldBase;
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
import com.evernote.thrift.protocol.TType;

public class Config implements TFieldBase<Config, Config.Field2>, Cloneable, Comparable<Config> {
    private static final TStruct STRUCT_DESC = new TStruct("Config");

    private static final TField COOLDOWN_PERIOD_MILLIS_FIELD_DESC = new TField("cooldownPeriodMillis", TType.I64, (short) 1);
    public static final Map<Field2, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Slot 0 is the set flag for cooldownPeriodMillis; it is independent of the stored value,
     * which may be non-zero while unset.
     */
    private boolean[] __isset_vector = new boolean[1];
    private long cooldownPeriodMillis;

    public Config() {
    }

    public Config(Config config) {
        // Copies the flag elements into this instance's own array, so later flag changes on either
        // object do not reach the other.
        System.arraycopy(config.__isset_vector, 0, this.__isset_vector, 0, config.__isset_vector.length);
        this.cooldownPeriodMillis = config.cooldownPeriodMillis;
    }

    /**
     * Unlike unsetCooldownPeriodMillis, this also resets the stored value to 0.
     */
    public void clear() {
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
    }

    public Config deepCopy() {
        return new Config(this);
    }

    /**
     * When neither side is set, they are equal whatever values they store; for example, a cleared
     * instance and one that held 5000 and was then unset compare equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Config)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Config config = (Config) obj;
        boolean isSetCooldownPeriodMillis = isSetCooldownPeriodMillis();
        boolean thatIsSetCooldownPeriodMillis = config.isSetCooldownPeriodMillis();
        if (isSetCooldownPeriodMillis || thatIsSetCooldownPeriodMillis) {
            return isSetCooldownPeriodMillis && thatIsSetCooldownPeriodMillis && this.cooldownPeriodMillis == config.cooldownPeriodMillis;
        }
        return true;
    }

    /**
     * Returns the stored value even when unset: 0 on a new or cleared instance, or the last value
     * held before unsetCooldownPeriodMillis.
     */
    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[0];
    }

    /**
     * Only id 1 with type 10, the Thrift i64 type, is stored and flagged. Anything else is passed
     * to TProtocolUtil.skip. If the field is absent from the input, the existing flag and value stay as they
     * were.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField field = protocol.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type != TType.STOP) {
                // A repeated id 1 overwrites the value read earlier.
                switch (field.id) {
                    case 1:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(protocol, field.type);
                            break;
                        } else {
                            this.cooldownPeriodMillis = protocol.readI64();
                            // Raised only after readI64 returns, so if that read throws, the flag
                            // keeps its earlier state.
                            setCooldownPeriodMillisIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                }
                protocol.readFieldEnd();
            } else {
                protocol.readStructEnd();
                return;
            }
        }
    }

    /**
     * Raises the flag even for 0, so an explicit 0 is written to the wire while a never-set 0 is
     * not.
     */
    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Config(");
        if (isSetCooldownPeriodMillis()) {
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Leaves the stored value in place; only the flag changes.
     */
    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[0] = false;
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        // Presence comes from the flag alone, so a set value of 0 is still written.
        if (isSetCooldownPeriodMillis()) {
            protocol.writeFieldBegin(COOLDOWN_PERIOD_MILLIS_FIELD_DESC);
            protocol.writeI64(this.cooldownPeriodMillis);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    /**
     * Every instance hashes to 0, so any two objects that equals treats as equal share a hash.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * An unset field sorts before a set one. When both are set, the values are compared through
     * TBaseHelper.compareTo.
     */
    @Override
    public int compareTo(Config config) {
        if (!getClass().equals(config.getClass())) {
            return getClass().getName().compareTo(config.getClass().getName());
        }
        int comparison = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(config.isSetCooldownPeriodMillis()));
        if (comparison != 0) {
            return comparison;
        }
        // Both unset yields 0 without looking at the stored values; both set compares the two
        // longs.
        return (!isSetCooldownPeriodMillis() || (comparison = TBaseHelper.compareTo(this.cooldownPeriodMillis, config.cooldownPeriodMillis)) == 0) ? 0 : comparison;
    }

    @Override
    public Field2 fieldForId(int fieldId) {
        return Field2.findByThriftId(fieldId);
    }

    public enum Field2 implements TFieldIdEnum {
        COOLDOWN_PERIOD_MILLIS((short) 1, "cooldownPeriodMillis");

        private static final Map<String, Field2> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        static {
            Iterator it = EnumSet.allOf(Field2.class).iterator();
            while (it.hasNext()) {
                Field2 field = (Field2) it.next();
                byName.put(field.getFieldName(), field);
            }
        }

        private Field2(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static Field2 findByName(String name) {
            return byName.get(name);
        }

        public static Field2 findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return COOLDOWN_PERIOD_MILLIS;
                default:
                    return null;
            }
        }

        public static Field2 findByThriftIdOrThrow(int fieldId) {
            Field2 field = findByThriftId(fieldId);
            if (field != null) {
                return field;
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

    /**
     * Boxes the stored value whether or not it is set, so it never returns null; call isSet first
     * to tell 0 from unset.
     */
    @Override
    public Object getFieldValue(Field2 field) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                return new Long(getCooldownPeriodMillis());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A non-null value must be a Long; an Integer such as 5000 fails the cast with
     * ClassCastException.
     */
    @Override
    public void setFieldValue(Field2 field, Object obj) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                if (obj == null) {
                    unsetCooldownPeriodMillis();
                    return;
                } else {
                    setCooldownPeriodMillis(((Long) obj).longValue());
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean isSet(Field2 field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                return isSetCooldownPeriodMillis();
            default:
                throw new IllegalStateException();
        }
    }

    static {
        // Runs at class initialisation; the same unmodifiable view is stored in metaDataMap and
        // registered under this class.
        EnumMap enumMap = new EnumMap(Field2.class);
        enumMap.put(Field2.COOLDOWN_PERIOD_MILLIS, new thrift.metadata.FieldMetaData("cooldownPeriodMillis", (byte) 2, new thrift.metadata.TypeMetaData(TType.I64)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(Config.class, metaDataMap);
    }
}
