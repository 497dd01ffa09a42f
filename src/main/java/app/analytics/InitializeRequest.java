/*
 * Holds the fields of a Thrift struct named InitializeRequest and converts them to and from a
 * Thrift protocol stream. write emits each present field in id order and ends with a stop marker,
 * while read loops over incoming fields and dispatches on id and wire type. Object fields count as
 * absent when null; the int nativeClientVersion uses the flag in __isset_vector instead. The isSet
 * methods are the shared test of presence for equals, compareTo, toString, write and the copy
 * constructor. The nested Fields enum maps wire ids and field names to constants, and the static
 * block publishes per-field metadata.
 */
package app.analytics;

import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;
import thrift.metadata.TypeMetaData;
import thrift.metadata.ListMetaData;
import thrift.metadata.StructMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.evernote.thrift.protocol.TType;

/**
 * Implements the generic field interface so callers can get, set and test fields through a Fields
 * constant instead of a named accessor.
 */
public class InitializeRequest implements
        com.evernote.thrift.TFieldBase<InitializeRequest, InitializeRequest.Fields>,
        Cloneable, Comparable<InitializeRequest> {
    /**
     * Passed to writeStructBegin at the start of write.
     */
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
            "InitializeRequest");

    /**
     * Each constant pairs the numeric id used on the wire with the camel-case field name used by
     * findByName and by the metadata.
     */
    public enum Fields implements com.evernote.thrift.TFieldIdEnum {
        CLIENT_TYPE((short) 1, "clientType"), SUPPORTED_PLACEMENTS((short) 2,
                "supportedPlacements"), SAVED_STATE((short) 3, "savedState"), LOCALE(
                (short) 4, "locale"), NATIVE_CLIENT_VERSION((short) 5,
                "nativeClientVersion"), DEBUG_PARAMS((short) 6, "debugParams"), UI_LANGUAGE(
                (short) 7, "uiLanguage");

        /**
         * Keyed by the camel-case field name, e.g. "clientType", not by the constant name; filled
         * once by the static block below.
         */
        private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();

        static {
            // EnumSet.allOf iterates in declaration order, so if two constants shared a field name
            // the later one would win.
            for (Fields field : EnumSet.allOf(Fields.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for an unknown name, and also for "CLIENT_TYPE", because only the
         * camel-case field names are keys.
         */
        public static Fields findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Backs fieldForId; ids 1 through 7 map to constants, and any other id, such as 0 or 8,
         * yields null rather than an exception.
         */
        public static Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    // CLIENT_TYPE
                    return CLIENT_TYPE;
                case 2:
                    // SUPPORTED_PLACEMENTS
                    return SUPPORTED_PLACEMENTS;
                case 3:
                    // SAVED_STATE
                    return SAVED_STATE;
                case 4:
                    // LOCALE
                    return LOCALE;
                case 5:
                    // NATIVE_CLIENT_VERSION
                    return NATIVE_CLIENT_VERSION;
                case 6:
                    // DEBUG_PARAMS
                    return DEBUG_PARAMS;
                case 7:
                    // UI_LANGUAGE
                    return UI_LANGUAGE;
                default:
                    return null;
            }
        }

        /**
         * For callers that treat an unknown id as an error: id 9, for example, throws
         * IllegalArgumentException with the message "Field 9 doesn't exist!".
         */
        public static Fields findByThriftIdOrThrow(int fieldId) {
            Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        private final short _thriftId;
        private final String _fieldName;

        Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        public String getFieldName() {
            return _fieldName;
        }
    }

    /**
     * The second argument is the Thrift wire type (TType.STRING also carries binary).
     * read accepts a field only when its incoming type matches the one given here.
     */
    private static final com.evernote.thrift.protocol.TField CLIENT_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "clientType", TType.I32, (short) 1);
    private static final com.evernote.thrift.protocol.TField SUPPORTED_PLACEMENTS_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "supportedPlacements", TType.LIST, (short) 2);
    private static final com.evernote.thrift.protocol.TField SAVED_STATE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "savedState", TType.STRING, (short) 3);
    private static final com.evernote.thrift.protocol.TField LOCALE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "locale", TType.STRING, (short) 4);
    private static final com.evernote.thrift.protocol.TField NATIVE_CLIENT_VERSION_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "nativeClientVersion", TType.I32, (short) 5);
    private static final com.evernote.thrift.protocol.TField DEBUG_PARAMS_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "debugParams", TType.STRUCT, (short) 6);
    private static final com.evernote.thrift.protocol.TField UI_LANGUAGE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
            "uiLanguage", TType.STRING, (short) 7);

    /**
     * Per-field metadata keyed by Fields, built in the static block; the map is unmodifiable, so a
     * put from a caller throws UnsupportedOperationException.
     */
    public static final Map<Fields, FieldMetaData> metaDataMap;

    /**
     * Null means unset; write skips it, and equals and compareTo treat it as absent.
     */
    private Platform clientType;

    private List<Placement> supportedPlacements;

    /**
     * Raw bytes written as Thrift binary; the getter and setter hand out this same array, so a
     * caller's edits show up in this object, while the copy constructor allocates its own array.
     */
    private byte[] savedState;

    private String locale;

    /**
     * A primitive can't be null, so presence lives in __isset_vector[0]; after unset, the old
     * value can stay in this field.
     */
    private int nativeClientVersion;

    private DebugParams debugParams;

    private String uiLanguage;

    /**
     * Slot 0 is the only slot and records whether nativeClientVersion is set; the copy constructor
     * copies the whole array.
     */
    private boolean[] __isset_vector = new boolean[1];

    public InitializeRequest() {
    }
    static {
        // EnumMap keeps entries in Fields declaration order, which here is also id order.
        Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(
                Fields.class);
        tmpMap.put(Fields.CLIENT_TYPE, new FieldMetaData("clientType",
                (byte) 2, new EnumMetaData((byte) 16, Platform.class)));
        // The element metadata nests inside ListMetaData to describe a list of Placement enums.
        tmpMap.put(Fields.SUPPORTED_PLACEMENTS,
                new FieldMetaData("supportedPlacements", (byte) 2,
                        new ListMetaData(TType.LIST, new EnumMetaData(
                                (byte) 16, Placement.class))));
        tmpMap.put(Fields.SAVED_STATE, new FieldMetaData("savedState",
                (byte) 2, new TypeMetaData(TType.STRING)));
        tmpMap.put(Fields.LOCALE, new FieldMetaData("locale", (byte) 2,
                new TypeMetaData(TType.STRING)));
        tmpMap.put(Fields.NATIVE_CLIENT_VERSION, new FieldMetaData(
                "nativeClientVersion", (byte) 2, new TypeMetaData(TType.I32)));
        tmpMap.put(Fields.DEBUG_PARAMS, new FieldMetaData("debugParams",
                (byte) 2, new StructMetaData(TType.STRUCT, DebugParams.class)));
        tmpMap.put(Fields.UI_LANGUAGE, new FieldMetaData("uiLanguage",
                (byte) 2, new TypeMetaData(TType.STRING)));
        // Wrapped after it is filled so the public map can't be changed, then registered under
        // InitializeRequest.class through FieldMetaData.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(InitializeRequest.class,
                metaDataMap);
    }

    /**
     * Creates the list on first use, so calling this on a fresh object makes supportedPlacements
     * set; if the list came from setSupportedPlacements, the element is appended to that
     * caller-supplied list.
     */
    public void addToSupportedPlacements(Placement elem) {
        if (supportedPlacements == null) {
            supportedPlacements = new ArrayList<Placement>();
        }
        supportedPlacements.add(elem);
    }

    /**
     * Returns every field to unset: object fields become null and the nativeClientVersion flag is
     * cleared, with the value also zeroed so getNativeClientVersion then returns 0.
     */
    public void clear() {
        this.clientType = null;
        this.supportedPlacements = null;
        this.savedState = null;
        this.locale = null;
        setNativeClientVersionIsSet(false);
        this.nativeClientVersion = 0;
        this.debugParams = null;
        this.uiLanguage = null;
    }

    /**
     * Returns a deep copy of this object.
     *
     * @return A copy of this object.
     */
    public InitializeRequest deepCopy() {
        // Delegates to the copy constructor, which gives the copy its own list and byte array but
        // shares the immutable strings.
        return new InitializeRequest(this);
    }

    @Override
    public boolean equals(Object that) {
        // Uses instanceof rather than an exact class match, so an instance of a subclass can
        // compare equal.
        if (that == null)
            return false;
        if (!(that instanceof InitializeRequest))
            return false;
        InitializeRequest tmCast = (InitializeRequest) that;

        if (this == tmCast) {
            return true;
        }

        // Each field checks presence first: one set and one unset returns false, and both unset
        // counts as equal without comparing values.
        boolean thisPresentClientType = true && this.isSetClientType();
        boolean thatPresentClientType = true && tmCast.isSetClientType();
        if (thisPresentClientType || thatPresentClientType) {
            if (!(thisPresentClientType && thatPresentClientType))
                return false;
            if (!this.clientType.equals(tmCast.clientType))
                return false;
        }

        boolean thisPresentSupportedPlacements = true
                && this.isSetSupportedPlacements();
        boolean thatPresentSupportedPlacements = true
                && tmCast.isSetSupportedPlacements();
        if (thisPresentSupportedPlacements || thatPresentSupportedPlacements) {
            if (!(thisPresentSupportedPlacements && thatPresentSupportedPlacements))
                return false;
            if (!this.supportedPlacements.equals(tmCast.supportedPlacements))
                return false;
        }

        boolean thisPresentSavedState = true && this.isSetSavedState();
        boolean thatPresentSavedState = true && tmCast.isSetSavedState();
        if (thisPresentSavedState || thatPresentSavedState) {
            if (!(thisPresentSavedState && thatPresentSavedState))
                return false;
            // Compares arrays by content, so two distinct arrays holding the same bytes are equal.
            if (com.evernote.thrift.TBaseHelper.compareTo(this.savedState,
                    tmCast.savedState) != 0)
                return false;
        }

        boolean thisPresentLocale = true && this.isSetLocale();
        boolean thatPresentLocale = true && tmCast.isSetLocale();
        if (thisPresentLocale || thatPresentLocale) {
            if (!(thisPresentLocale && thatPresentLocale))
                return false;
            if (!this.locale.equals(tmCast.locale))
                return false;
        }

        boolean thisPresentNativeClientVersion = true
                && this.isSetNativeClientVersion();
        boolean thatPresentNativeClientVersion = true
                && tmCast.isSetNativeClientVersion();
        if (thisPresentNativeClientVersion
                || thatPresentNativeClientVersion) {
            if (!(thisPresentNativeClientVersion && thatPresentNativeClientVersion))
                return false;
            // Compared only when both sides are set, so a stale value left after
            // unsetNativeClientVersion does not affect the result.
            if (this.nativeClientVersion != tmCast.nativeClientVersion)
                return false;
        }

        boolean thisPresentDebugParams = true && this.isSetDebugParams();
        boolean thatPresentDebugParams = true && tmCast.isSetDebugParams();
        if (thisPresentDebugParams || thatPresentDebugParams) {
            if (!(thisPresentDebugParams && thatPresentDebugParams))
                return false;
            // Delegates to DebugParams.equals for the nested struct.
            if (!this.debugParams.equals(tmCast.debugParams))
                return false;
        }

        boolean thisPresentUiLanguage = true && this.isSetUiLanguage();
        boolean thatPresentUiLanguage = true && tmCast.isSetUiLanguage();
        if (thisPresentUiLanguage || thatPresentUiLanguage) {
            if (!(thisPresentUiLanguage && thatPresentUiLanguage))
                return false;
            if (!this.uiLanguage.equals(tmCast.uiLanguage))
                return false;
        }

        return true;
    }

    public Platform getClientType() {
        return this.clientType;
    }

    public DebugParams getDebugParams() {
        return this.debugParams;
    }

    public String getLocale() {
        return this.locale;
    }

    /**
     * Returns the stored int even when unset, which is 0 after construction or clear; use
     * isSetNativeClientVersion to tell a set 0 from an absent value.
     */
    public int getNativeClientVersion() {
        return this.nativeClientVersion;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getSavedState() {
        return this.savedState;
    }

    public List<Placement> getSupportedPlacements() {
        return this.supportedPlacements;
    }

    /**
     * Returns null, not an empty iterator, when the list is unset, whereas
     * getSupportedPlacementsSize returns 0 in that case.
     */
    public Iterator<Placement> getSupportedPlacementsIterator() {
        return (this.supportedPlacements == null) ? null : this.supportedPlacements
                .iterator();
    }

    public int getSupportedPlacementsSize() {
        return (this.supportedPlacements == null) ? 0
                : this.supportedPlacements.size();
    }

    public String getUiLanguage() {
        return this.uiLanguage;
    }

    public boolean isSetClientType() {
        return this.clientType != null;
    }

    public boolean isSetDebugParams() {
        return this.debugParams != null;
    }

    public boolean isSetLocale() {
        return this.locale != null;
    }

    /**
     * Reads the flag rather than the value, so a set value of 0 still counts as present.
     */
    public boolean isSetNativeClientVersion() {
        return this.__isset_vector[0];
    }

    public boolean isSetSavedState() {
        return this.savedState != null;
    }

    public boolean isSetSupportedPlacements() {
        return this.supportedPlacements != null;
    }

    public boolean isSetUiLanguage() {
        return this.uiLanguage != null;
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol iprot)
            throws com.evernote.thrift.TException {
        com.evernote.thrift.protocol.TField field;
        // Reads fields until the STOP marker; nothing is cleared first, so fields missing from the
        // input keep the values this object already held.
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // field type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            // Fields may arrive in any order; a repeated id overwrites the earlier value.
            switch (field.id) {
                case 1:
                    // A field whose wire type differs from the expected one is skipped, leaving
                    // the existing value unchanged, rather than failing the read.
                    if (field.type == TType.I32) {
                        this.clientType = Platform.findByValue(iprot.readI32());

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        {
                            com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                            // Preallocates from the size in the list header and replaces any
                            // earlier list; a header size of 3 reads exactly three i32 values.
                            this.supportedPlacements = new ArrayList<Placement>(
                                    list.size);
                            for (int i = 0; i < list.size; ++i) {
                                Placement elem;
                                elem = Placement
                                        .findByValue(iprot.readI32());
                                this.supportedPlacements.add(elem);
                            }
                            iprot.readListEnd();
                        }

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.savedState = iprot.readBinary();

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.locale = iprot.readString();

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.nativeClientVersion = iprot.readI32();
                        // Needed because assigning the int alone would leave
                        // isSetNativeClientVersion false, and write would then drop the field.
                        setNativeClientVersionIsSet(true);

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRUCT) {
                        // A fresh nested object is created, so an earlier debugParams is replaced
                        // rather than merged.
                        this.debugParams = new DebugParams();
                        this.debugParams.read(iprot);

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.uiLanguage = iprot.readString();

                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped, so input carrying extra fields still parses.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }

        iprot.readStructEnd();
    }

    public void setClientType(Platform clientType) {
        this.clientType = clientType;
    }

    /**
     * For object fields, passing true does nothing because presence is simply non-null; only false
     * has an effect, and it clears the value.
     */
    public void setClientTypeIsSet(boolean __value) {
        if (!__value) {
            this.clientType = null;
        }
    }

    public void setDebugParams(DebugParams debugParams) {
        this.debugParams = debugParams;
    }

    public void setDebugParamsIsSet(boolean __value) {
        if (!__value) {
            this.debugParams = null;
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocaleIsSet(boolean __value) {
        if (!__value) {
            this.locale = null;
        }
    }

    /**
     * Sets the flag along with the value, so even 0 counts as set and is written.
     */
    public void setNativeClientVersion(int nativeClientVersion) {
        this.nativeClientVersion = nativeClientVersion;
        setNativeClientVersionIsSet(true);
    }

    /**
     * Changes only the flag; setting it to true without a prior value marks the current stored int
     * (0 by default) as present.
     */
    public void setNativeClientVersionIsSet(boolean __value) {
        this.__isset_vector[0] = __value;
    }

    /**
     * Stores the caller's array reference without copying.
     */
    public void setSavedState(byte[] savedState) {
        this.savedState = savedState;
    }

    public void setSavedStateIsSet(boolean __value) {
        if (!__value) {
            this.savedState = null;
        }
    }

    /**
     * Stores the caller's list reference; later changes to that list, including through
     * addToSupportedPlacements, are shared.
     */
    public void setSupportedPlacements(List<Placement> supportedPlacements) {
        this.supportedPlacements = supportedPlacements;
    }

    public void setSupportedPlacementsIsSet(boolean __value) {
        if (!__value) {
            this.supportedPlacements = null;
        }
    }

    public void setUiLanguage(String uiLanguage) {
        this.uiLanguage = uiLanguage;
    }

    public void setUiLanguageIsSet(boolean __value) {
        if (!__value) {
            this.uiLanguage = null;
        }
    }

    @Override
    public String toString() {
        // Lists only set fields, with the first flag placing ", " between them; a request holding
        // only locale "en" and nativeClientVersion 3 prints InitializeRequest(locale:en,
        // nativeClientVersion:3).
        StringBuilder sb = new StringBuilder("InitializeRequest(");
        boolean first = true;

        if (isSetClientType()) {
            sb.append("clientType:");
            if (this.clientType == null) {
                sb.append("null");
            } else {
                sb.append(this.clientType);
            }
            first = false;
        }
        if (isSetSupportedPlacements()) {
            if (!first) sb.append(", ");
            sb.append("supportedPlacements:");
            if (this.supportedPlacements == null) {
                sb.append("null");
            } else {
                sb.append(this.supportedPlacements);
            }
            first = false;
        }
        if (isSetSavedState()) {
            if (!first) sb.append(", ");
            sb.append("savedState:");
            if (this.savedState == null) {
                sb.append("null");
            } else {
                // Bytes go through TBaseHelper.toString instead of the array's default
                // identity-based text.
                com.evernote.thrift.TBaseHelper.toString(this.savedState, sb);
            }
            first = false;
        }
        if (isSetLocale()) {
            if (!first) sb.append(", ");
            sb.append("locale:");
            if (this.locale == null) {
                sb.append("null");
            } else {
                sb.append(this.locale);
            }
            first = false;
        }
        if (isSetNativeClientVersion()) {
            if (!first) sb.append(", ");
            sb.append("nativeClientVersion:");
            sb.append(this.nativeClientVersion);
            first = false;
        }
        if (isSetDebugParams()) {
            if (!first) sb.append(", ");
            sb.append("debugParams:");
            if (this.debugParams == null) {
                sb.append("null");
            } else {
                sb.append(this.debugParams);
            }
            first = false;
        }
        if (isSetUiLanguage()) {
            if (!first) sb.append(", ");
            sb.append("uiLanguage:");
            if (this.uiLanguage == null) {
                sb.append("null");
            } else {
                sb.append(this.uiLanguage);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetClientType() {
        this.clientType = null;
    }

    public void unsetDebugParams() {
        this.debugParams = null;
    }

    public void unsetLocale() {
        this.locale = null;
    }

    /**
     * Clears only the flag; the old int stays in the field, getNativeClientVersion still returns
     * it, and the copy constructor still copies it.
     */
    public void unsetNativeClientVersion() {
        this.__isset_vector[0] = false;
    }

    public void unsetSavedState() {
        this.savedState = null;
    }

    public void unsetSupportedPlacements() {
        this.supportedPlacements = null;
    }

    public void unsetUiLanguage() {
        this.uiLanguage = null;
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot)
            throws com.evernote.thrift.TException {
        // Writes fields in id order 1 to 7, each only when set; for object fields, the null checks
        // and the isSet checks test the same condition.
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.clientType != null) {
            if (isSetClientType()) {
                oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
                oprot.writeI32(this.clientType.getValue());
                oprot.writeFieldEnd();
            }
        }
        if (this.supportedPlacements != null) {
            if (isSetSupportedPlacements()) {
                oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
                {
                    // list of i32 enum values
                    oprot.writeListBegin(new com.evernote.thrift.protocol.TList(
                            (byte) 8,
                            this.supportedPlacements.size()));
                    // Each element is written as its int from getValue; a null element in the list
                    // throws NullPointerException here.
                    for (Placement placement : this.supportedPlacements) {
                        oprot.writeI32(placement.getValue());
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
        }
        if (this.savedState != null) {
            if (isSetSavedState()) {
                oprot.writeFieldBegin(SAVED_STATE_FIELD_DESC);
                oprot.writeBinary(this.savedState);
                oprot.writeFieldEnd();
            }
        }
        if (this.locale != null) {
            if (isSetLocale()) {
                oprot.writeFieldBegin(LOCALE_FIELD_DESC);
                oprot.writeString(this.locale);
                oprot.writeFieldEnd();
            }
        }
        // Guarded only by the flag, so an explicitly set 0 is written and an unset nonzero value
        // is not.
        if (isSetNativeClientVersion()) {
            oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
            oprot.writeI32(this.nativeClientVersion);
            oprot.writeFieldEnd();
        }
        if (this.debugParams != null) {
            if (isSetDebugParams()) {
                oprot.writeFieldBegin(DEBUG_PARAMS_FIELD_DESC);
                this.debugParams.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.uiLanguage != null) {
            if (isSetUiLanguage()) {
                oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
                oprot.writeString(this.uiLanguage);
                oprot.writeFieldEnd();
            }
        }
        // The stop marker ends the struct, which is what ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Copies the isset flags first so presence of nativeClientVersion matches other; the list goes
     * into a new ArrayList with the same elements, savedState into a new array of equal length and
     * content, and debugParams through the DebugParams copy constructor; strings are shared since
     * they are immutable.
     */
    public InitializeRequest(InitializeRequest other) {
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
                other.__isset_vector.length);
        if (other.isSetClientType()) {
            this.clientType = other.clientType;
        }
        if (other.isSetSupportedPlacements()) {
            List<Placement> __this__supportedPlacements = new ArrayList<Placement>();
            for (Placement other_element : other.supportedPlacements) {
                __this__supportedPlacements.add(other_element);
            }
            this.supportedPlacements = __this__supportedPlacements;
        }
        if (other.isSetSavedState()) {
            this.savedState = new byte[other.savedState.length];
            System.arraycopy(other.savedState, 0, savedState, 0,
                    savedState.length);
        }
        if (other.isSetLocale()) {
            this.locale = other.locale;
        }
        // Copied unconditionally; the flag copied above decides whether the value counts as set.
        this.nativeClientVersion = other.nativeClientVersion;
        if (other.isSetDebugParams()) {
            this.debugParams = new DebugParams(other.debugParams);
        }
        if (other.isSetUiLanguage()) {
            this.uiLanguage = other.uiLanguage;
        }
    }

    @Override
    public int compareTo(InitializeRequest other) {
        // Objects of different classes are ordered by class name; other must not be null, since
        // other.getClass() would throw.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        InitializeRequest typedOther = (InitializeRequest) other;

        // Each field compares presence first: Boolean false sorts before true, so an object
        // lacking clientType sorts before one that has it (false compared to true gives -1).
        // Values are compared only when both are set, and the first difference decides the result.
        lastComparison = Boolean
                .valueOf(isSetClientType())
                .compareTo(typedOther.isSetClientType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetClientType()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.clientType, typedOther.clientType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSupportedPlacements())
                .compareTo(typedOther.isSetSupportedPlacements());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSupportedPlacements()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.supportedPlacements,
                    typedOther.supportedPlacements);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSavedState()).compareTo(
                typedOther.isSetSavedState());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSavedState()) {
            // Byte arrays go through the same TBaseHelper.compareTo that equals uses, so the two
            // methods agree on savedState.
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.savedState, typedOther.savedState);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLocale()).compareTo(
                typedOther.isSetLocale());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLocale()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.locale, typedOther.locale);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetNativeClientVersion())
                .compareTo(typedOther.isSetNativeClientVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNativeClientVersion()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.nativeClientVersion, typedOther.nativeClientVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDebugParams()).compareTo(
                typedOther.isSetDebugParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDebugParams()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.debugParams, typedOther.debugParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUiLanguage()).compareTo(
                typedOther.isSetUiLanguage());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUiLanguage()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(
                    this.uiLanguage, typedOther.uiLanguage);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Reached only when all seven fields match in both presence and value.
        return 0;
    }

    @Override
    public Fields fieldForId(int fieldId) {
        // Returns null for an unknown id rather than throwing.
        return Fields.findByThriftId(fieldId);
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public Object getFieldValue(Fields field) {
        // A null field throws NullPointerException from the switch; values are returned even when
        // unset, e.g. nativeClientVersion gives 0 on a fresh object.
        switch (field) {
            case CLIENT_TYPE:
                return getClientType();
            case SUPPORTED_PLACEMENTS:
                return getSupportedPlacements();
            case SAVED_STATE:
                return getSavedState();
            case LOCALE:
                return getLocale();
            case NATIVE_CLIENT_VERSION:
                // Boxed because the return type is Object.
                return new Integer(getNativeClientVersion());
            case DEBUG_PARAMS:
                return getDebugParams();
            case UI_LANGUAGE:
                return getUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean isSet(Fields field) {
        // A null argument is rejected explicitly with IllegalArgumentException instead of failing
        // inside the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case CLIENT_TYPE:
                return isSetClientType();
            case SUPPORTED_PLACEMENTS:
                return isSetSupportedPlacements();
            case SAVED_STATE:
                return isSetSavedState();
            case LOCALE:
                return isSetLocale();
            case NATIVE_CLIENT_VERSION:
                return isSetNativeClientVersion();
            case DEBUG_PARAMS:
                return isSetDebugParams();
            case UI_LANGUAGE:
                return isSetUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(Fields field, Object value) {
        // A null value unsets the field; otherwise the value is cast, so a wrong type throws
        // ClassCastException, and for nativeClientVersion the Integer is unboxed and the field
        // becomes set.
        switch (field) {
            case CLIENT_TYPE:
                if (value == null) {
                    unsetClientType();
                } else {
                    setClientType((Platform) value);
                }
                break;
            case SUPPORTED_PLACEMENTS:
                if (value == null) {
                    unsetSupportedPlacements();
                } else {
                    // The cast does not check element types, so a list holding other objects is
                    // accepted here and fails only when its elements are later read as Placement,
                    // for example in write.
                    setSupportedPlacements((List<Placement>) value);
                }
                break;
            case SAVED_STATE:
                if (value == null) {
                    unsetSavedState();
                } else {
                    setSavedState((byte[]) value);
                }
                break;
            case LOCALE:
                if (value == null) {
                    unsetLocale();
                } else {
                    setLocale((String) value);
                }
                break;
            case NATIVE_CLIENT_VERSION:
                if (value == null) {
                    unsetNativeClientVersion();
                } else {
                    setNativeClientVersion((Integer) value);
                }
                break;
            case DEBUG_PARAMS:
                if (value == null) {
                    unsetDebugParams();
                } else {
                    setDebugParams((DebugParams) value);
                }
                break;
            case UI_LANGUAGE:
                if (value == null) {
                    unsetUiLanguage();
                } else {
                    setUiLanguage((String) value);
                }
                break;
        }
    }

}
