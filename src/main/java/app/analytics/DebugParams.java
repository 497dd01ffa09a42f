/*
 * Holds seven optional settings (six booleans and one 64-bit cooldown value) as a Thrift struct
 * that can be read from and written to a TProtocol. Each field keeps its value next to a presence
 * flag in __isset_vector: typed setters raise the flag, unset methods lower it, and read, write,
 * equals, compareTo and toString all check the flag, so unset fields are skipped or treated as
 * absent. The nested Field enum maps Thrift ids and names to fields and drives the generic
 * getFieldValue, setFieldValue and isSet accessors. The metadata map is handed to
 * FieldMetaData.addStructMetaDataMap when the class is initialized.
 */
package app.analytics;

import com.evernote.thrift.TFieldBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Presence and value are stored apart, so an unset boolean can still hold true; callers that care
 * whether a value was supplied must ask the matching isSet method before trusting a getter.
 */
public class DebugParams implements TFieldBase<DebugParams, DebugParams.Field>, Cloneable, Comparable<DebugParams> {
    /**
     * Struct descriptor passed to writeStructBegin at the start of every write.
     */
    private static final TStruct STRUCT_DESC = new TStruct("DebugParams");
    /**
     * Each descriptor carries the name, wire type and id that write emits; the ids here must match
     * the Field enum and the case labels in read, or written data would not be read back into the
     * same field.
     */
    private static final TField APILOGGING_FIELD_DESC = new TField("apiLogging", TType.BOOL, (short) 1);
    private static final TField DATALOGGING_FIELD_DESC = new TField("dataLogging", TType.BOOL, (short) 2);
    private static final TField STATELOGGING_FIELD_DESC = new TField("stateLogging", TType.BOOL, (short) 3);
    private static final TField SYNCLOGGING_FIELD_DESC = new TField("syncLogging", TType.BOOL, (short) 4);
    private static final TField FREQUENTSYNCS_FIELD_DESC = new TField("frequentSyncs", TType.BOOL, (short) 5);
    /**
     * The only I64 field; read accepts it only when the incoming type is I64, and write emits it
     * with writeI64.
     */
    private static final TField COOLDOWN_PERIOD_MILLIS_FIELD_DESC = new TField("cooldownPeriodMillis", TType.I64, (short) 6);
    private static final TField ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC = new TField("alwaysProcessServerResponse", TType.BOOL, (short) 7);

    /**
     * Raw values start at false or 0 and are meaningful only while the matching slot of
     * __isset_vector is true.
     */
    private boolean apiLogging;
    private boolean dataLogging;
    private boolean stateLogging;
    private boolean syncLogging;
    private boolean frequentSyncs;
    private long cooldownPeriodMillis;
    private boolean alwaysProcessServerResponse;

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public static enum Field implements TFieldIdEnum {
        /**
         * Ids 1 to 7 follow declaration order, which findByThriftId, the isset slot ids and the
         * read switch all depend on.
         */
        API_LOGGING((short)1, "apiLogging"),
        DATA_LOGGING((short)2, "dataLogging"),
        STATE_LOGGING((short)3, "stateLogging"),
        SYNC_LOGGING((short)4, "syncLogging"),
        FREQUENT_SYNCS((short)5, "frequentSyncs"),
        COOLDOWN_PERIOD_MILLIS((short)6, "cooldownPeriodMillis"),
        ALWAYS_PROCESS_SERVER_RESPONSE((short)7, "alwaysProcessServerResponse");

        private final short _thriftId;
        private final String _fieldName;
        /**
         * Filled once by the static block below with every constant; lookups of names not in it
         * return null.
         */
        private static final Map<String, Field> byName = new HashMap<String, Field>();

        static {
            // Runs after all constants and byName exist, since enum constants are created first
            // and static initializers then run in textual order.
            for (Field field : EnumSet.allOf(Field.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field matching the given field name.
         */
        public static Field findByName(String name) {
            // Case-sensitive exact match, so "ApiLogging" or an unknown name returns null rather
            // than throwing.
            return byName.get(name);
        }

        private Field(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Find the field, if any, with the given Thrift field ID.
         * @return the matching field, or null if it's not found.
         */
        public static Field findByThriftId(int id) {
            // Maps wire ids straight to constants; for example 6 gives COOLDOWN_PERIOD_MILLIS,
            // while 0, 8 or any negative id falls to default and returns null.
            switch(id) {
                case 1:
                    return API_LOGGING;
                case 2:
                    return DATA_LOGGING;
                case 3:
                    return STATE_LOGGING;
                case 4:
                    return SYNC_LOGGING;
                case 5:
                    return FREQUENT_SYNCS;
                case 6:
                    return COOLDOWN_PERIOD_MILLIS;
                case 7:
                    return ALWAYS_PROCESS_SERVER_RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Find the field with the given Thrift field ID.
         * @throws IllegalArgumentException if the corresponding field doesn't exist
         */
        public static Field findByThriftIdOrThrow(int id) {
            // Same lookup as findByThriftId, but turns the null result for an unknown id into an
            // IllegalArgumentException naming the id.
            Field field = findByThriftId(id);
            if (field == null) {
                throw new IllegalArgumentException("Field " + id + " doesn't exist!");
            }
            return field;
        }

        /**
         * Get the field name corresponding to this field.
         */
        public String getFieldName() {
            return _fieldName;
        }

        /**
         * Get the Thrift field ID of this field.
         */
        public short getThriftFieldId() {
            return _thriftId;
        }
    }

    // isset id assignments
    private static final int __APILOGGING_ISSET_ID = 0;
    private static final int __DATALOGGING_ISSET_ID = 1;
    private static final int __STATELOGGING_ISSET_ID = 2;
    private static final int __SYNCLOGGING_ISSET_ID = 3;
    private static final int __FREQUENTSYNCS_ISSET_ID = 4;
    private static final int __COOLDOWNPERIODMILLIS_ISSET_ID = 5;
    private static final int __ALWAYSPROCESSSERVERRESPONSE_ISSET_ID = 6;
    /**
     * Length 7 gives one presence flag per field; adding a field needs a new slot id and a larger
     * array.
     */
    private boolean[] __isset_vector = new boolean[7];

    /**
     * Unmodifiable EnumMap from each Field to its name and wire type, built by an instance
     * initializer of an anonymous EnumMap subclass; iteration follows enum declaration order.
     */
    public static final Map<Field, thrift.metadata.FieldMetaData> metaDataMap = Collections.unmodifiableMap(new EnumMap<Field, thrift.metadata.FieldMetaData>(Field.class) {{
        put(Field.API_LOGGING, new thrift.metadata.FieldMetaData("apiLogging", (byte) 2, new thrift.metadata.TypeMetaData(TType.BOOL)));
        put(Field.DATA_LOGGING, new thrift.metadata.FieldMetaData("dataLogging", (byte) 2, new thrift.metadata.TypeMetaData(TType.BOOL)));
        put(Field.STATE_LOGGING, new thrift.metadata.FieldMetaData("stateLogging", (byte) 2, new thrift.metadata.TypeMetaData(TType.BOOL)));
        put(Field.SYNC_LOGGING, new thrift.metadata.FieldMetaData("syncLogging", (byte) 2, new thrift.metadata.TypeMetaData(TType.BOOL)));
        put(Field.FREQUENT_SYNCS, new thrift.metadata.FieldMetaData("frequentSyncs", (byte) 2, new thrift.metadata.TypeMetaData(TType.BOOL)));
        put(Field.COOLDOWN_PERIOD_MILLIS, new thrift.metadata.FieldMetaData("cooldownPeriodMillis", (byte) 2, new thrift.metadata.TypeMetaData(TType.I64)));
        put(Field.ALWAYS_PROCESS_SERVER_RESPONSE, new thrift.metadata.FieldMetaData("alwaysProcessServerResponse", (byte) 2, new thrift.metadata.TypeMetaData(TType.BOOL)));
    }});

    static {
        // Registration happens during class initialization, so the map is registered only once
        // DebugParams has been loaded.
        thrift.metadata.FieldMetaData.addStructMetaDataMap(DebugParams.class, metaDataMap);
    }

    /**
     * A new instance has every presence flag false and every value at its default.
     */
    public DebugParams() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public DebugParams(DebugParams other) {
        // Presence flags are copied along with the values; since every field is a primitive, plain
        // assignment copies everything, and a null argument throws NullPointerException here.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.apiLogging = other.apiLogging;
        this.dataLogging = other.dataLogging;
        this.stateLogging = other.stateLogging;
        this.syncLogging = other.syncLogging;
        this.frequentSyncs = other.frequentSyncs;
        this.cooldownPeriodMillis = other.cooldownPeriodMillis;
        this.alwaysProcessServerResponse = other.alwaysProcessServerResponse;
    }

    public DebugParams deepCopy() {
        // Equivalent to the copy constructor, so the copy's later changes never affect this
        // object.
        return new DebugParams(this);
    }

    /**
     * Lowers every flag and resets every value, so a cleared object equals a new one and prints as
     * "DebugParams()".
     */
    public void clear() {
        setApiLoggingIsSet(false);
        this.apiLogging = false;
        setDataLoggingIsSet(false);
        this.dataLogging = false;
        setStateLoggingIsSet(false);
        this.stateLogging = false;
        setSyncLoggingIsSet(false);
        this.syncLogging = false;
        setFrequentSyncsIsSet(false);
        this.frequentSyncs = false;
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
        setAlwaysProcessServerResponseIsSet(false);
        this.alwaysProcessServerResponse = false;
    }

    public boolean isApiLogging() {
        return this.apiLogging;
    }

    public void setApiLogging(boolean apiLogging) {
        // Setting a value always raises the flag, so setApiLogging(false) makes the field present:
        // write then emits it and equals no longer matches an instance where it is unset.
        this.apiLogging = apiLogging;
        setApiLoggingIsSet(true);
    }

    public void unsetApiLogging() {
        // Only the flag is lowered; the old value stays, so isApiLogging can still return true
        // after this call.
        __isset_vector[__APILOGGING_ISSET_ID] = false;
    }

    /** Returns true if field apiLogging is set (has been asigned a value) and false otherwise */
    public boolean isSetApiLogging() {
        return __isset_vector[__APILOGGING_ISSET_ID];
    }

    public void setApiLoggingIsSet(boolean value) {
        // Raising the flag without a setter marks whatever value is stored as present; read
        // assigns the value first and then calls this.
        __isset_vector[__APILOGGING_ISSET_ID] = value;
    }

    public boolean isDataLogging() {
        return this.dataLogging;
    }

    public void setDataLogging(boolean dataLogging) {
        this.dataLogging = dataLogging;
        setDataLoggingIsSet(true);
    }

    public void unsetDataLogging() {
        __isset_vector[__DATALOGGING_ISSET_ID] = false;
    }

    /** Returns true if field dataLogging is set (has been asigned a value) and false otherwise */
    public boolean isSetDataLogging() {
        return __isset_vector[__DATALOGGING_ISSET_ID];
    }

    public void setDataLoggingIsSet(boolean value) {
        __isset_vector[__DATALOGGING_ISSET_ID] = value;
    }

    public boolean isStateLogging() {
        return this.stateLogging;
    }

    public void setStateLogging(boolean stateLogging) {
        this.stateLogging = stateLogging;
        setStateLoggingIsSet(true);
    }

    public void unsetStateLogging() {
        __isset_vector[__STATELOGGING_ISSET_ID] = false;
    }

    /** Returns true if field stateLogging is set (has been asigned a value) and false otherwise */
    public boolean isSetStateLogging() {
        return __isset_vector[__STATELOGGING_ISSET_ID];
    }

    public void setStateLoggingIsSet(boolean value) {
        __isset_vector[__STATELOGGING_ISSET_ID] = value;
    }

    public boolean isSyncLogging() {
        return this.syncLogging;
    }

    public void setSyncLogging(boolean syncLogging) {
        this.syncLogging = syncLogging;
        setSyncLoggingIsSet(true);
    }

    public void unsetSyncLogging() {
        __isset_vector[__SYNCLOGGING_ISSET_ID] = false;
    }

    /** Returns true if field syncLogging is set (has been asigned a value) and false otherwise */
    public boolean isSetSyncLogging() {
        return __isset_vector[__SYNCLOGGING_ISSET_ID];
    }

    public void setSyncLoggingIsSet(boolean value) {
        __isset_vector[__SYNCLOGGING_ISSET_ID] = value;
    }

    public boolean isFrequentSyncs() {
        return this.frequentSyncs;
    }

    public void setFrequentSyncs(boolean frequentSyncs) {
        // Same pattern as the other boolean setters: value first, then the presence flag.
        this.frequentSyncs = frequentSyncs;
        setFrequentSyncsIsSet(true);
    }

    public void unsetFrequentSyncs() {
        __isset_vector[__FREQUENTSYNCS_ISSET_ID] = false;
    }

    /** Returns true if field frequentSyncs is set (has been asigned a value) and false otherwise */
    public boolean isSetFrequentSyncs() {
        return __isset_vector[__FREQUENTSYNCS_ISSET_ID];
    }

    public void setFrequentSyncsIsSet(boolean value) {
        __isset_vector[__FREQUENTSYNCS_ISSET_ID] = value;
    }

    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        // No range check: zero, negative or very large values are stored and later written exactly
        // as given.
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    public void unsetCooldownPeriodMillis() {
        // The stored cooldown value survives unsetting and is still returned by
        // getCooldownPeriodMillis.
        __isset_vector[__COOLDOWNPERIODMILLIS_ISSET_ID] = false;
    }

    /** Returns true if field cooldownPeriodMillis is set (has been asigned a value) and false otherwise */
    public boolean isSetCooldownPeriodMillis() {
        return __isset_vector[__COOLDOWNPERIODMILLIS_ISSET_ID];
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        __isset_vector[__COOLDOWNPERIODMILLIS_ISSET_ID] = value;
    }

    public boolean isAlwaysProcessServerResponse() {
        return this.alwaysProcessServerResponse;
    }

    public void setAlwaysProcessServerResponse(boolean alwaysProcessServerResponse) {
        this.alwaysProcessServerResponse = alwaysProcessServerResponse;
        setAlwaysProcessServerResponseIsSet(true);
    }

    public void unsetAlwaysProcessServerResponse() {
        __isset_vector[__ALWAYSPROCESSSERVERRESPONSE_ISSET_ID] = false;
    }

    /** Returns true if field alwaysProcessServerResponse is set (has been asigned a value) and false otherwise */
    public boolean isSetAlwaysProcessServerResponse() {
        return __isset_vector[__ALWAYSPROCESSSERVERRESPONSE_ISSET_ID];
    }

    public void setAlwaysProcessServerResponseIsSet(boolean value) {
        __isset_vector[__ALWAYSPROCESSSERVERRESPONSE_ISSET_ID] = value;
    }

    @Override
    public Field fieldForId(int fieldId) {
        // Unknown ids yield null instead of an exception.
        return Field.findByThriftId(fieldId);
    }

    @Override
    public Object getFieldValue(Field field) {
        // Returns the boxed stored value whether or not the field is set, so an unset field gives
        // false or 0, not null; a null field throws NullPointerException at the switch.
        switch (field) {
        case API_LOGGING:
            return new Boolean(isApiLogging());

        case DATA_LOGGING:
            return new Boolean(isDataLogging());

        case STATE_LOGGING:
            return new Boolean(isStateLogging());

        case SYNC_LOGGING:
            return new Boolean(isSyncLogging());

        case FREQUENT_SYNCS:
            return new Boolean(isFrequentSyncs());

        case COOLDOWN_PERIOD_MILLIS:
            return new Long(getCooldownPeriodMillis());

        case ALWAYS_PROCESS_SERVER_RESPONSE:
            return new Boolean(isAlwaysProcessServerResponse());

        default:
            // Reached only if a constant is added to Field without a case here.
            throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Field field, Object value) {
        // A null value unsets the field; any other value is cast and goes through the typed
        // setter, which raises the presence flag.
        switch (field) {
        case API_LOGGING:
            if (value == null) {
                unsetApiLogging();
            } else {
                // A value that is not a Boolean throws ClassCastException from this cast.
                setApiLogging((Boolean)value);
            }
            break;

        case DATA_LOGGING:
            if (value == null) {
                unsetDataLogging();
            } else {
                setDataLogging((Boolean)value);
            }
            break;

        case STATE_LOGGING:
            if (value == null) {
                unsetStateLogging();
            } else {
                setStateLogging((Boolean)value);
            }
            break;

        case SYNC_LOGGING:
            if (value == null) {
                unsetSyncLogging();
            } else {
                setSyncLogging((Boolean)value);
            }
            break;

        case FREQUENT_SYNCS:
            if (value == null) {
                unsetFrequentSyncs();
            } else {
                setFrequentSyncs((Boolean)value);
            }
            break;

        case COOLDOWN_PERIOD_MILLIS:
            if (value == null) {
                unsetCooldownPeriodMillis();
            } else {
                // The cast requires a Long: passing Integer 5 throws ClassCastException, while 5L
                // stores 5 and marks the field present.
                setCooldownPeriodMillis((Long)value);
            }
            break;

        case ALWAYS_PROCESS_SERVER_RESPONSE:
            if (value == null) {
                unsetAlwaysProcessServerResponse();
            } else {
                setAlwaysProcessServerResponse((Boolean)value);
            }
            break;

        }
    }

    /**
     * Check if the field is currently set or unset.
     *
     * @param field to check
     * @return true if set, false if unset
     * @throws IllegalArgumentException if field is null
     */
    @Override
    public boolean isSet(Field field) {
        // Unlike getFieldValue and setFieldValue, a null field is rejected with
        // IllegalArgumentException before the switch.
        if(field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case API_LOGGING:
            return isSetApiLogging();
        case DATA_LOGGING:
            return isSetDataLogging();
        case STATE_LOGGING:
            return isSetStateLogging();
        case SYNC_LOGGING:
            return isSetSyncLogging();
        case FREQUENT_SYNCS:
            return isSetFrequentSyncs();
        case COOLDOWN_PERIOD_MILLIS:
            return isSetCooldownPeriodMillis();
        case ALWAYS_PROCESS_SERVER_RESPONSE:
            return isSetAlwaysProcessServerResponse();
        }
        // Reached only if a Field constant has no case above.
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object o) {
        // The type test also returns false for null.
        if (!(o instanceof DebugParams)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        DebugParams that = (DebugParams) o;

        boolean this_present_apiLogging = true && this.isSetApiLogging();
        boolean that_present_apiLogging = true && that.isSetApiLogging();
        // Per-field rule: both unset means equal for this field whatever the stored values;
        // exactly one set means unequal; both set compares values. For example, two instances with
        // apiLogging unset but holding true and false still match here.
        if (this_present_apiLogging || that_present_apiLogging) {
            if (!(this_present_apiLogging && that_present_apiLogging)) {
                return false;
            }
            if (this.apiLogging != that.apiLogging) {
                return false;
            }
        }

        boolean this_present_dataLogging = true && this.isSetDataLogging();
        boolean that_present_dataLogging = true && that.isSetDataLogging();
        if (this_present_dataLogging || that_present_dataLogging) {
            if (!(this_present_dataLogging && that_present_dataLogging)) {
                return false;
            }
            if (this.dataLogging != that.dataLogging) {
                return false;
            }
        }

        boolean this_present_stateLogging = true && this.isSetStateLogging();
        boolean that_present_stateLogging = true && that.isSetStateLogging();
        if (this_present_stateLogging || that_present_stateLogging) {
            if (!(this_present_stateLogging && that_present_stateLogging)) {
                return false;
            }
            if (this.stateLogging != that.stateLogging) {
                return false;
            }
        }

        boolean this_present_syncLogging = true && this.isSetSyncLogging();
        boolean that_present_syncLogging = true && that.isSetSyncLogging();
        if (this_present_syncLogging || that_present_syncLogging) {
            if (!(this_present_syncLogging && that_present_syncLogging)) {
                return false;
            }
            if (this.syncLogging != that.syncLogging) {
                return false;
            }
        }

        boolean this_present_frequentSyncs = true && this.isSetFrequentSyncs();
        boolean that_present_frequentSyncs = true && that.isSetFrequentSyncs();
        if (this_present_frequentSyncs || that_present_frequentSyncs) {
            if (!(this_present_frequentSyncs && that_present_frequentSyncs)) {
                return false;
            }
            if (this.frequentSyncs != that.frequentSyncs) {
                return false;
            }
        }

        boolean this_present_cooldownPeriodMillis = true && this.isSetCooldownPeriodMillis();
        boolean that_present_cooldownPeriodMillis = true && that.isSetCooldownPeriodMillis();
        // Same presence-then-value rule, with the long values compared by !=.
        if (this_present_cooldownPeriodMillis || that_present_cooldownPeriodMillis) {
            if (!(this_present_cooldownPeriodMillis && that_present_cooldownPeriodMillis)) {
                return false;
            }
            if (this.cooldownPeriodMillis != that.cooldownPeriodMillis) {
                return false;
            }
        }

        boolean this_present_alwaysProcessServerResponse = true && this.isSetAlwaysProcessServerResponse();
        boolean that_present_alwaysProcessServerResponse = true && that.isSetAlwaysProcessServerResponse();
        if (this_present_alwaysProcessServerResponse || that_present_alwaysProcessServerResponse) {
            if (!(this_present_alwaysProcessServerResponse && that_present_alwaysProcessServerResponse)) {
                return false;
            }
            if (this.alwaysProcessServerResponse != that.alwaysProcessServerResponse) {
                return false;
            }
        }

        // Reached only when every field has the same presence on both sides and equal values
        // wherever both are set.
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(DebugParams other) {
        // A different runtime class (such as a subclass) is ordered by class name; a null argument
        // throws NullPointerException here.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        DebugParams typedOther = (DebugParams)other;

        // Fields are compared in id order and the first difference decides; for each field, unset
        // sorts before set because Boolean false is less than true, so an object lacking
        // apiLogging is less than one that has it.
        lastComparison = Boolean.valueOf(isSetApiLogging()).compareTo(typedOther.isSetApiLogging());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Values are compared only when both sides are set, since the presence comparison above
        // already returned when they differ.
        if (isSetApiLogging()) {
            lastComparison = TBaseHelper.compareTo(this.apiLogging, typedOther.apiLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDataLogging()).compareTo(typedOther.isSetDataLogging());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataLogging()) {
            lastComparison = TBaseHelper.compareTo(this.dataLogging, typedOther.dataLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetStateLogging()).compareTo(typedOther.isSetStateLogging());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStateLogging()) {
            lastComparison = TBaseHelper.compareTo(this.stateLogging, typedOther.stateLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSyncLogging()).compareTo(typedOther.isSetSyncLogging());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSyncLogging()) {
            lastComparison = TBaseHelper.compareTo(this.syncLogging, typedOther.syncLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFrequentSyncs()).compareTo(typedOther.isSetFrequentSyncs());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFrequentSyncs()) {
            lastComparison = TBaseHelper.compareTo(this.frequentSyncs, typedOther.frequentSyncs);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(typedOther.isSetCooldownPeriodMillis());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCooldownPeriodMillis()) {
            // Compares the two cooldown longs numerically, so 1000 sorts before 5000.
            lastComparison = TBaseHelper.compareTo(this.cooldownPeriodMillis, typedOther.cooldownPeriodMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAlwaysProcessServerResponse()).compareTo(typedOther.isSetAlwaysProcessServerResponse());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAlwaysProcessServerResponse()) {
            lastComparison = TBaseHelper.compareTo(this.alwaysProcessServerResponse, typedOther.alwaysProcessServerResponse);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Zero only under the same conditions that make equals return true.
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        // Reads fields until the STOP marker; a known id with the expected type assigns the value
        // and raises its flag. Nothing is cleared first, so fields absent from the input keep
        // their earlier values and flags, and reading into a reused instance merges the two.
        iprot.readStructBegin();
        while (true)
        {
            field = iprot.readFieldBegin();
            // STOP marks the end of the struct; write emits it with writeFieldStop.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: // APILOGGING
                    if (field.type == TType.BOOL) {
                        this.apiLogging = iprot.readBool();
                        setApiLoggingIsSet(true);
                    } else {
                        // A type mismatch skips the payload instead of failing, so the field keeps
                        // its earlier state; for example, id 1 arriving as I32 leaves apiLogging
                        // as it was.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2: // DATALOGGING
                    if (field.type == TType.BOOL) {
                        this.dataLogging = iprot.readBool();
                        setDataLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3: // STATELOGGING
                    if (field.type == TType.BOOL) {
                        this.stateLogging = iprot.readBool();
                        setStateLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4: // SYNCLOGGING
                    if (field.type == TType.BOOL) {
                        this.syncLogging = iprot.readBool();
                        setSyncLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5: // FREQUENTSYNCS
                    if (field.type == TType.BOOL) {
                        this.frequentSyncs = iprot.readBool();
                        setFrequentSyncsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6: // COOLDOWN_PERIOD_MILLIS
                    if (field.type == TType.I64) {
                        // Any 64-bit value is accepted as read, including negative ones.
                        this.cooldownPeriodMillis = iprot.readI64();
                        setCooldownPeriodMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7: // ALWAYS_PROCESS_SERVER_RESPONSE
                    if (field.type == TType.BOOL) {
                        this.alwaysProcessServerResponse = iprot.readBool();
                        setAlwaysProcessServerResponseIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped by their declared type, so data with extra fields
                    // still reads without error.
                    TProtocolUtil.skip(iprot, field.type);
            }
            // Called for skipped fields as well as read ones, so every readFieldBegin is paired
            // with a readFieldEnd.
            iprot.readFieldEnd();
        }
        // Closes the struct after the STOP marker, pairing with readStructBegin.
        iprot.readStructEnd();

    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Emits only set fields, in id order, followed by a STOP marker; for example, with only
        // cooldownPeriodMillis set to 5000 the output is the struct header, field 6 as I64 5000,
        // STOP, and the struct end.
        oprot.writeStructBegin(STRUCT_DESC);
        // Unset fields are left out entirely, so a reader sees them as absent, not as false or 0.
        if (isSetApiLogging()) {
            oprot.writeFieldBegin(APILOGGING_FIELD_DESC);
            oprot.writeBool(this.apiLogging);
            oprot.writeFieldEnd();
        }
        if (isSetDataLogging()) {
            oprot.writeFieldBegin(DATALOGGING_FIELD_DESC);
            oprot.writeBool(this.dataLogging);
            oprot.writeFieldEnd();
        }
        if (isSetStateLogging()) {
            oprot.writeFieldBegin(STATELOGGING_FIELD_DESC);
            oprot.writeBool(this.stateLogging);
            oprot.writeFieldEnd();
        }
        if (isSetSyncLogging()) {
            oprot.writeFieldBegin(SYNCLOGGING_FIELD_DESC);
            oprot.writeBool(this.syncLogging);
            oprot.writeFieldEnd();
        }
        if (isSetFrequentSyncs()) {
            oprot.writeFieldBegin(FREQUENTSYNCS_FIELD_DESC);
            oprot.writeBool(this.frequentSyncs);
            oprot.writeFieldEnd();
        }
        if (isSetCooldownPeriodMillis()) {
            oprot.writeFieldBegin(COOLDOWN_PERIOD_MILLIS_FIELD_DESC);
            oprot.writeI64(this.cooldownPeriodMillis);
            oprot.writeFieldEnd();
        }
        if (isSetAlwaysProcessServerResponse()) {
            oprot.writeFieldBegin(ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC);
            oprot.writeBool(this.alwaysProcessServerResponse);
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the reader's loop in read; without it the reader would keep
        // reading past the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Lists only set fields in id order, separated by ", "; for example, syncLogging true and
        // cooldownPeriodMillis 30000 give "DebugParams(syncLogging:true,
        // cooldownPeriodMillis:30000)".
        StringBuilder sb = new StringBuilder("DebugParams(");
        // Tracks whether anything has been appended yet, so the separator goes only between
        // entries and never before the first.
        boolean first = true;

        // The first field never needs a separator, so it skips the check the later fields make.
        if (isSetApiLogging()) {
            sb.append("apiLogging:");
            sb.append(this.apiLogging);
            first = false;
        }
        if (isSetDataLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("dataLogging:");
            sb.append(this.dataLogging);
            first = false;
        }
        if (isSetStateLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("stateLogging:");
            sb.append(this.stateLogging);
            first = false;
        }
        if (isSetSyncLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("syncLogging:");
            sb.append(this.syncLogging);
            first = false;
        }
        if (isSetFrequentSyncs()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("frequentSyncs:");
            sb.append(this.frequentSyncs);
            first = false;
        }
        if (isSetCooldownPeriodMillis()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
            first = false;
        }
        // The last field does not update first because nothing is appended after it.
        if (isSetAlwaysProcessServerResponse()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("alwaysProcessServerResponse:");
            sb.append(this.alwaysProcessServerResponse);
        }
        // With no field set, the result is "DebugParams()".
        sb.append(")");
        return sb.toString();
    }
}
