/*
 * Holds one analytics event as three optional strings, where null means the field is unset, and
 * moves it to and from a Thrift protocol. write emits only the non-null fields, as string fields
 * with ids 1 to 3, followed by a stop marker; read walks fields until that marker and fills the
 * ones it recognises. equals, compareTo and toString use the same null-means-unset rule through
 * the isSet methods. The generic accessors route a Field2 constant to the matching getter, setter
 * or presence check. The static block publishes per-field metadata, keyed by Field2, to
 * thrift.metadata.FieldMetaData when the class is initialised.
 */
package app.analytics;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.evernote.thrift.protocol.TType;

public class AnalyticsEvent implements com.evernote.thrift.TFieldBase<AnalyticsEvent, AnalyticsEvent.Field2>, Cloneable, Comparable<AnalyticsEvent> {
    /**
     * Struct name passed to writeStructBegin; read ignores the value returned by readStructBegin,
     * so the name is not checked on input.
     */
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("AnalyticsEvent");

    /**
     * The ids in these descriptors must match the case labels in read and the ids in Field2, or
     * data written by write will not be read back into the same fields.
     */
    private static final com.evernote.thrift.protocol.TField CATEGORY_FIELD_DESC = new com.evernote.thrift.protocol.TField("category", TType.STRING, (short) 1);

    private static final com.evernote.thrift.protocol.TField ACTION_FIELD_DESC = new com.evernote.thrift.protocol.TField("action", TType.STRING, (short) 2);
    private static final com.evernote.thrift.protocol.TField LABEL_FIELD_DESC = new com.evernote.thrift.protocol.TField("label", TType.STRING, (short) 3);

    /**
     * Assigned once in the static block at the end of the class and unmodifiable afterwards.
     */
    public static final Map<Field2, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Each of the three fields counts as unset when null; there is no separate flag array as in
     * structs with primitive fields.
     */
    private String category;
    private String action;
    private String label;

    public AnalyticsEvent() {
    }

    /**
     * Copies only fields that are set; an unset field stays null, which is the same state. Strings
     * are immutable, so sharing the references gives a copy that cannot change along with the
     * source.
     */
    public AnalyticsEvent(AnalyticsEvent analyticsEvent) {
        if (analyticsEvent.isSetCategory()) {
            this.category = analyticsEvent.category;
        }
        if (analyticsEvent.isSetAction()) {
            this.action = analyticsEvent.action;
        }
        if (analyticsEvent.isSetLabel()) {
            this.label = analyticsEvent.label;
        }
    }

    /**
     * Nulls every field, which returns the event to the state of the no-argument constructor.
     */
    public void clear() {
        this.category = null;
        this.action = null;
        this.label = null;
    }

    public AnalyticsEvent deepCopy() {
        return new AnalyticsEvent(this);
    }

    /**
     * Two events are equal when, for each field, both are unset or both hold equal strings. For
     * example, category "a" against an unset category returns false, while two events with every
     * field null are equal. The type check comes first, so a null argument returns false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AnalyticsEvent)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        AnalyticsEvent analyticsEvent = (AnalyticsEvent) obj;
        boolean isSetCategory = isSetCategory();
        boolean thatIsSetCategory = analyticsEvent.isSetCategory();
        // Skipped when both sides are unset; otherwise both must be set, and String.equals is
        // reached only then, so it never runs on a null receiver.
        if (isSetCategory || thatIsSetCategory) {
            if (!(isSetCategory && thatIsSetCategory && this.category.equals(analyticsEvent.category))) {
                return false;
            }
        }
        boolean isSetAction = isSetAction();
        boolean thatIsSetAction = analyticsEvent.isSetAction();
        if (isSetAction || thatIsSetAction) {
            if (!(isSetAction && thatIsSetAction && this.action.equals(analyticsEvent.action))) {
                return false;
            }
        }
        boolean isSetLabel = isSetLabel();
        boolean thatIsSetLabel = analyticsEvent.isSetLabel();
        if (isSetLabel || thatIsSetLabel) {
            if (!(isSetLabel && thatIsSetLabel && this.label.equals(analyticsEvent.label))) {
                return false;
            }
        }
        return true;
    }

    public String getAction() {
        return this.action;
    }

    public String getCategory() {
        return this.category;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isSetAction() {
        return this.action != null;
    }

    /**
     * Being set is simply being non-null, so setCategory(null) has the same effect as
     * unsetCategory.
     */
    public boolean isSetCategory() {
        return this.category != null;
    }

    public boolean isSetLabel() {
        return this.label != null;
    }

    /**
     * Fields missing from the input keep their current values, because nothing is cleared first.
     * Unknown ids, and known ids carrying a type other than 11, are passed to TProtocolUtil.skip and not
     * stored.
     */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
        protocol.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = protocol.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            // Ids are matched in whatever order they arrive; if an id appears twice, the later
            // value overwrites the earlier one.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                    } else {
                        this.category = protocol.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                    } else {
                        this.action = protocol.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                    } else {
                        this.label = protocol.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(protocol, field.type);
                    break;
            }
            // Runs after every field, including the ones handed to TProtocolUtil.skip.
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    /**
     * Passing null is the same as calling unsetAction.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Only false has an effect: true cannot make a null field set, because being set means being
     * non-null.
     */
    public void setActionIsSet(boolean value) {
        if (!value) {
            this.action = null;
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryIsSet(boolean value) {
        if (!value) {
            this.category = null;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelIsSet(boolean value) {
        if (!value) {
            this.label = null;
        }
    }

    public String toString() {
        // Fields are joined with ", " and unset ones are left out. The two flags record whether
        // nothing has been written before action and before label: with only label set, both end
        // up true and the result is AnalyticsEvent(label:x); with category and label set, the
        // label flag is false and a separator is added.
        boolean noFieldBeforeAction;
        StringBuilder sb = new StringBuilder("AnalyticsEvent(");
        boolean noFieldBeforeLabel = false;
        if (isSetCategory()) {
            sb.append("category:");
            if (this.category == null) {
                sb.append("null");
            } else {
                sb.append(this.category);
            }
            noFieldBeforeAction = false;
        } else {
            noFieldBeforeAction = true;
        }
        if (isSetAction()) {
            if (!noFieldBeforeAction) {
                sb.append(", ");
            }
            sb.append("action:");
            if (this.action == null) {
                sb.append("null");
            } else {
                sb.append(this.action);
            }
        } else {
            noFieldBeforeLabel = noFieldBeforeAction;
        }
        if (isSetLabel()) {
            if (!noFieldBeforeLabel) {
                sb.append(", ");
            }
            sb.append("label:");
            if (this.label == null) {
                sb.append("null");
            } else {
                sb.append(this.label);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetAction() {
        this.action = null;
    }

    public void unsetCategory() {
        this.category = null;
    }

    public void unsetLabel() {
        this.label = null;
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
        // Fields go out in id order 1 to 3, and unset ones are left out entirely, so a reader sees
        // them as absent; writeFieldStop is what ends the field loop in read.
        protocol.writeStructBegin(STRUCT_DESC);
        if (this.category != null && isSetCategory()) {
            protocol.writeFieldBegin(CATEGORY_FIELD_DESC);
            protocol.writeString(this.category);
            protocol.writeFieldEnd();
        }
        if (this.action != null && isSetAction()) {
            protocol.writeFieldBegin(ACTION_FIELD_DESC);
            protocol.writeString(this.action);
            protocol.writeFieldEnd();
        }
        if (this.label != null && isSetLabel()) {
            protocol.writeFieldBegin(LABEL_FIELD_DESC);
            protocol.writeString(this.label);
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
     * Compares category, then action, then label, and the first non-zero result decides. For each
     * field, an unset value sorts before a set one because false compares below true; if both are
     * set, the strings are compared through TBaseHelper.compareTo. Two events with all three
     * fields unset compare as 0.
     */
    @Override
    public int compareTo(AnalyticsEvent analyticsEvent) {
        // Reached only when one side is a subclass instance; the class names alone then decide the
        // order.
        if (!getClass().equals(analyticsEvent.getClass())) {
            return getClass().getName().compareTo(analyticsEvent.getClass().getName());
        }
        int categoryComparison = Boolean.valueOf(isSetCategory()).compareTo(Boolean.valueOf(analyticsEvent.isSetCategory()));
        if (categoryComparison != 0) {
            return categoryComparison;
        }
        if (isSetCategory() && (categoryComparison = TBaseHelper.compareTo(this.category, analyticsEvent.category)) != 0) {
            return categoryComparison;
        }
        int actionComparison = Boolean.valueOf(isSetAction()).compareTo(Boolean.valueOf(analyticsEvent.isSetAction()));
        if (actionComparison != 0) {
            return actionComparison;
        }
        if (isSetAction() && (actionComparison = TBaseHelper.compareTo(this.action, analyticsEvent.action)) != 0) {
            return actionComparison;
        }
        int labelComparison = Boolean.valueOf(isSetLabel()).compareTo(Boolean.valueOf(analyticsEvent.isSetLabel()));
        if (labelComparison != 0) {
            return labelComparison;
        }
        if (isSetLabel() && (labelComparison = TBaseHelper.compareTo(this.label, analyticsEvent.label)) != 0) {
            return labelComparison;
        }
        return 0;
    }

    /**
     * Returns null for any id other than 1, 2 or 3.
     */
    @Override
    public Field2 fieldForId(int fieldId) {
        return Field2.findByThriftId(fieldId);
    }

    /**
     * Pairs each field with its Thrift id and name; these must stay in step with the descriptors
     * and with the switch in findByThriftId.
     */
    public enum Field2 implements TFieldIdEnum {
        CATEGORY((short) 1, "category"),
        ACTION((short) 2, "action"),
        LABEL((short) 3, "label");

        /**
         * Filled by the static block below once every constant exists; lookups are case-sensitive,
         * and an unknown name gives null.
         */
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

        /**
         * Uses a switch rather than a map, so an id outside 1 to 3 gives null.
         */
        public static Field2 findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CATEGORY;
                case 2:
                    return ACTION;
                case 3:
                    return LABEL;
                default:
                    return null;
            }
        }

        /**
         * Turns the null result for an unknown id into an IllegalArgumentException naming that id.
         */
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
     * Returns the raw string, null when unset. A null field throws NullPointerException from the
     * switch before any case is tried.
     */
    @Override
    public Object getFieldValue(Field2 field) {
        switch (field) {
            case CATEGORY:
                return getCategory();
            case ACTION:
                return getAction();
            case LABEL:
                return getLabel();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field; a non-null value is cast to String, so any other type fails
     * with ClassCastException.
     */
    @Override
    public void setFieldValue(Field2 field, Object obj) {
        switch (field) {
            case CATEGORY:
                if (obj == null) {
                    unsetCategory();
                    return;
                } else {
                    setCategory((String) obj);
                    return;
                }
            case ACTION:
                if (obj == null) {
                    unsetAction();
                    return;
                } else {
                    setAction((String) obj);
                    return;
                }
            case LABEL:
                if (obj == null) {
                    unsetLabel();
                    return;
                } else {
                    setLabel((String) obj);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Unlike getFieldValue, a null field is rejected with IllegalArgumentException before the
     * switch runs.
     */
    @Override
    public boolean isSet(Field2 field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case CATEGORY:
                return isSetCategory();
            case ACTION:
                return isSetAction();
            case LABEL:
                return isSetLabel();
            default:
                throw new IllegalStateException();
        }
    }

    static {
        // Runs at class initialisation; the same unmodifiable view is stored in metaDataMap and
        // registered under this class, so metadata lookups by class find these entries.
        EnumMap enumMap = new EnumMap(Field2.class);
        enumMap.put(Field2.CATEGORY, new thrift.metadata.FieldMetaData("category", (byte) 2, new thrift.metadata.TypeMetaData(TType.STRING)));
        enumMap.put(Field2.ACTION, new thrift.metadata.FieldMetaData("action", (byte) 2, new thrift.metadata.TypeMetaData(TType.STRING)));
        enumMap.put(Field2.LABEL, new thrift.metadata.FieldMetaData("label", (byte) 2, new thrift.metadata.TypeMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(AnalyticsEvent.class, metaDataMap);
    }
}
