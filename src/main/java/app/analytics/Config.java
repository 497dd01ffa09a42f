package app.analytics;

import com.evernote.thrift.c_2;
import com.evernote.thrift.d_2;
import com.evernote.thrift.e_2;
import com.evernote.thrift.g_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;
import com.evernote.thrift.protocol.j_2;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Config implements g_2<Config, Config.Field2>, Cloneable, Comparable<Config> {
    private static final j_2 STRUCT_DESC = new j_2("Config");

    private static final b_2 COOLDOWN_PERIOD_MILLIS_FIELD_DESC = new b_2("cooldownPeriodMillis", (byte) 10, (short) 1);
    public static final Map<Field2, p8.b_2> metaDataMap;
    /**
     * A primitive long cannot be null, so presence is tracked in slot 0 of this array. Because of
     * that flag, a value of 0 can be either set or unset.
     */
    private boolean[] __isset_vector = new boolean[1];
    private long cooldownPeriodMillis;

    public Config() {
    }

    /**
     * Copies both the presence flag and the raw value.
     */
    public Config(Config config) {
        System.arraycopy(config.__isset_vector, 0, this.__isset_vector, 0, config.__isset_vector.length);
        this.cooldownPeriodMillis = config.cooldownPeriodMillis;
    }

    /**
     * Clears the flag and also resets the value to 0.
     */
    public void clear() {
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
    }

    public Config deepCopy() {
        return new Config(this);
    }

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
        // When either side has the field set, both must have it set with equal values. Two unset
        // configs are equal even when their stored values differ.
        if (isSetCooldownPeriodMillis || thatIsSetCooldownPeriodMillis) {
            return isSetCooldownPeriodMillis && thatIsSetCooldownPeriodMillis && this.cooldownPeriodMillis == config.cooldownPeriodMillis;
        }
        return true;
    }

    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[0];
    }

    /**
     * Only id 1 with type 10, the Thrift i64 type, is stored and flagged. Anything else is passed
     * to h_2.a. If the field is absent from the input, the existing flag and value stay as they
     * were.
     */
    @Override
    public void read(f_2 protocol) throws d_2 {
        protocol.u();
        while (true) {
            b_2 field = protocol.g();
            // type 0 marks the end of the struct
            if (field.b != 0) {
                switch (field.c) {
                    case 1:
                        if (field.b != 10) {
                            h_2.a(protocol, field.b);
                            break;
                        } else {
                            this.cooldownPeriodMillis = protocol.k();
                            setCooldownPeriodMillisIsSet(true);
                            break;
                        }
                    default:
                        h_2.a(protocol, field.b);
                        break;
                }
                protocol.h();
            } else {
                protocol.v();
                return;
            }
        }
    }

    /**
     * Marks the field set even for 0, so an explicit 0 is still written out.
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
     * Clears only the flag. The old value stays in place and getCooldownPeriodMillis still returns
     * it.
     */
    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[0] = false;
    }

    @Override
    public void write(f_2 protocol) throws d_2 {
        protocol.R(STRUCT_DESC);
        // Writing depends on the flag, not the value. A set 0 is written, while an unset field is
        // left out.
        if (isSetCooldownPeriodMillis()) {
            protocol.B(COOLDOWN_PERIOD_MILLIS_FIELD_DESC);
            protocol.G(this.cooldownPeriodMillis);
            protocol.C();
        }
        protocol.D();
        protocol.S();
    }

    /**
     * A constant hash stays consistent with equals, which ignores the value of unset fields.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * An unset field sorts before a set one. When both are set, the values are compared through
     * c_2.c.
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
        return (!isSetCooldownPeriodMillis() || (comparison = c_2.c(this.cooldownPeriodMillis, config.cooldownPeriodMillis)) == 0) ? 0 : comparison;
    }

    @Override
    public Field2 fieldForId(int fieldId) {
        return Field2.findByThriftId(fieldId);
    }

    /**
     * Id 1 must match the field descriptor above and the case in read.
     */
    public enum Field2 implements e_2 {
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

    @Override
    public Object getFieldValue(Field2 field) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                // Boxes the value even when the field is unset. Use isSet to tell an unset field
                // from a set 0.
                return new Long(getCooldownPeriodMillis());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field. Any value that is not a Long, such as an Integer 5, throws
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
        EnumMap enumMap = new EnumMap(Field2.class);
        enumMap.put(Field2.COOLDOWN_PERIOD_MILLIS, new p8.b_2("cooldownPeriodMillis", (byte) 2, new p8.c_2((byte) 10)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        p8.b_2.addStructMetaDataMap(Config.class, metaDataMap);
    }
}
