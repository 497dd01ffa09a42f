/*
 * Holds one analytics event with four optional fields (an EventType, a long timestamp, a message
 * key and a label) and moves it to and from a Thrift TProtocol. Presence is tracked two ways. The
 * three object fields count as set when non-null, while the primitive timeOccurred relies on slot
 * 0 of __isset_vector, so every setter, unsetter, copy and clear must keep that flag in step with
 * the value. write emits only set fields in id order, and read fills fields by id, skipping
 * unknown ids and mismatched wire types. equals, compareTo and toString walk the fields in that
 * same order and look at a value only when its field is set.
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
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;
import thrift.metadata.TypeMetaData;
import com.evernote.thrift.protocol.TType;

public class Event implements TFieldBase<Event, Event.Field>, Cloneable, Comparable<Event> {
    /**
     * Wire descriptors used only by write; each id here must match the Field enum ids and the ids
     * that read dispatches on, or a written struct would not read back.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Event");
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 1);
    private static final TField TIME_OCCURRED_FIELD_DESC = new TField("timeOccurred", TType.I64, (short) 2);
    private static final TField MESSAGE_KEY_FIELD_DESC = new TField("messageKey", TType.STRING, (short) 3);
    private static final TField LABEL_FIELD_DESC = new TField("label", TType.STRING, (short) 4);
    /**
     * Filled once in the static block below, wrapped unmodifiable and also registered with
     * FieldMetaData under Event.class.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;
    // Slot 0 records whether the primitive timeOccurred has been assigned.
    private boolean[] __isset_vector;
    private String label;
    private String messageKey;
    /**
     * A long has no null, so 0 cannot mean "absent"; presence comes from __isset_vector[0]
     * instead.
     */
    private long timeOccurred;
    private EventType type;

    /**
     * Links each field's wire id to its name; read and write use the raw ids directly, so any
     * change here must be mirrored there.
     */
    public enum Field implements TFieldIdEnum {
        TYPE((short) 1, "type"),
        TIME_OCCURRED((short) 2, "timeOccurred"),
        MESSAGE_KEY((short) 3, "messageKey"),
        LABEL((short) 4, "label");

        /**
         * Built once when the enum loads, from every constant's field name; lookups are exact and
         * case-sensitive.
         */
        private static final Map<String, Field> BY_NAME;
        private final String _fieldName;
        private final short _thriftId;

        static {
            BY_NAME = new HashMap<>();
            for (Field field : EnumSet.allOf(Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        Field(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static Field findByName(String str) {
            // Returns null for any name that is not one of the four field names, for example
            // "Type".
            return BY_NAME.get(str);
        }

        /**
         * Returns null for any id outside 1 to 4, so an id of 5 or 0 gives null rather than an
         * exception.
         */
        public static Field findByThriftId(int i) {
            if (i == 1) {
                return TYPE;
            }
            if (i == 2) {
                return TIME_OCCURRED;
            }
            if (i == 3) {
                return MESSAGE_KEY;
            }
            if (i != 4) {
                return null;
            }
            return LABEL;
        }

        public static Field findByThriftIdOrThrow(int i) {
            Field findByThriftId = findByThriftId(i);
            if (findByThriftId != null) {
                return findByThriftId;
            }
            // Example: id 7 makes findByThriftId return null, so this throws with "Field 7 doesn't
            // exist!".
            throw new IllegalArgumentException("Field " + i + " doesn't exist!");
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    static {
        EnumMap enumMap = new EnumMap(Field.class);
        enumMap.put(Field.TYPE, new FieldMetaData("type", (byte) 2, new EnumMetaData((byte) 16, EventType.class)));
        enumMap.put(Field.TIME_OCCURRED, new FieldMetaData("timeOccurred", (byte) 2, new TypeMetaData(TType.I64)));
        enumMap.put(Field.MESSAGE_KEY, new FieldMetaData("messageKey", (byte) 2, new TypeMetaData(TType.STRING, "MessageKey")));
        enumMap.put(Field.LABEL, new FieldMetaData("label", (byte) 2, new TypeMetaData(TType.STRING)));
        // Callers get a read-only view, so the shared metadata cannot be changed after the class
        // loads.
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(Event.class, metaDataMap);
    }

    public Event() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Copies the presence vector first so the timeOccurred flag travels with the value. The object
     * fields are copied by reference, not cloned.
     */
    public Event(Event event) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(event.__isset_vector, 0, this.__isset_vector, 0, event.__isset_vector.length);
        if (event.isSetType()) {
            this.type = event.type;
        }
        // Copied unconditionally because a primitive cannot be null; whether it counts as set
        // comes from the flag copied above.
        this.timeOccurred = event.timeOccurred;
        if (event.isSetMessageKey()) {
            this.messageKey = event.messageKey;
        }
        if (event.isSetLabel()) {
            this.label = event.label;
        }
    }

    @Override
    public void clear() {
        this.type = null;
        setTimeOccurredIsSet(false);
        this.timeOccurred = 0L;
        this.messageKey = null;
        this.label = null;
    }

    @Override
    public Event deepCopy() {
        return new Event(this);
    }

    public boolean equals(Object obj) {
        // A null argument fails this instanceof test and returns false before any field is
        // touched.
        if (!(obj instanceof Event)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Event event = (Event) obj;
        boolean isSetType = isSetType();
        boolean isSetType2 = event.isSetType();
        // A field set on only one side makes the events unequal. When it is unset on both sides
        // the field is ignored entirely, whatever value it stores.
        if (isSetType || isSetType2) {
            if (!isSetType || !isSetType2 || !this.type.equals(event.type)) {
                return false;
            }
        }
        boolean isSetTimeOccurred = isSetTimeOccurred();
        boolean isSetTimeOccurred2 = event.isSetTimeOccurred();
        // Example: two events whose timeOccurred was unset after holding 5 and 9 still compare
        // equal here, because both flags are false and the values are never read.
        if (isSetTimeOccurred || isSetTimeOccurred2) {
            if (!isSetTimeOccurred || !isSetTimeOccurred2 || this.timeOccurred != event.timeOccurred) {
                return false;
            }
        }
        boolean isSetMessageKey = isSetMessageKey();
        boolean isSetMessageKey2 = event.isSetMessageKey();
        if (isSetMessageKey || isSetMessageKey2) {
            if (!isSetMessageKey || !isSetMessageKey2 || !this.messageKey.equals(event.messageKey)) {
                return false;
            }
        }
        boolean isSetLabel = isSetLabel();
        boolean isSetLabel2 = event.isSetLabel();
        if (isSetLabel || isSetLabel2) {
            if (!isSetLabel || !isSetLabel2 || !this.label.equals(event.label)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Field fieldForId(int i) {
        return Field.findByThriftId(i);
    }

    /**
     * The argument must not be null, because getClass on it would throw. Different classes order
     * by class name. Otherwise each field in id order compares presence first, then value.
     */
    public int compareTo(Event event) {
        int typeResult;
        int timeResult;
        int messageKeyResult;
        int labelResult;
        if (!getClass().equals(event.getClass())) {
            return getClass().getName().compareTo(event.getClass().getName());
        }
        // Boolean ordering puts false before true, so an event without a type sorts before one
        // with a type: false.compareTo(true) gives a negative result.
        int setTypeResult = Boolean.valueOf(isSetType()).compareTo(Boolean.valueOf(event.isSetType()));
        if (setTypeResult != 0) {
            return setTypeResult;
        }
        // Values are compared only when both are set; the presence check above already returned if
        // exactly one side was set.
        if (isSetType() && (typeResult = TBaseHelper.compareTo(this.type, event.type)) != 0) {
            return typeResult;
        }
        int setTimeResult = Boolean.valueOf(isSetTimeOccurred()).compareTo(Boolean.valueOf(event.isSetTimeOccurred()));
        if (setTimeResult != 0) {
            return setTimeResult;
        }
        if (isSetTimeOccurred() && (timeResult = TBaseHelper.compareTo(this.timeOccurred, event.timeOccurred)) != 0) {
            return timeResult;
        }
        int setMessageKeyResult = Boolean.valueOf(isSetMessageKey()).compareTo(Boolean.valueOf(event.isSetMessageKey()));
        if (setMessageKeyResult != 0) {
            return setMessageKeyResult;
        }
        if (isSetMessageKey() && (messageKeyResult = TBaseHelper.compareTo(this.messageKey, event.messageKey)) != 0) {
            return messageKeyResult;
        }
        int setLabelResult = Boolean.valueOf(isSetLabel()).compareTo(Boolean.valueOf(event.isSetLabel()));
        if (setLabelResult != 0) {
            return setLabelResult;
        }
        if (isSetLabel() && (labelResult = TBaseHelper.compareTo(this.label, event.label)) != 0) {
            return labelResult;
        }
        return 0;
    }

    public String getLabel() {
        return this.label;
    }

    public String getMessageKey() {
        return this.messageKey;
    }

    @Override
    public Object getFieldValue(Field field) {
        switch (field) {
            case TYPE:
                return getType();
            case TIME_OCCURRED:
                // Boxed as a Long so the value fits the Object return type; setFieldValue expects
                // the same Long type back.
                return new Long(getTimeOccurred());
            case MESSAGE_KEY:
                return getMessageKey();
            case LABEL:
                return getLabel();
            default:
                throw new IllegalStateException();
        }
    }

    public long getTimeOccurred() {
        return this.timeOccurred;
    }

    public EventType getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetLabel() {
        return this.label != null;
    }

    @Override
    public boolean isSet(Field field) {
        // A null field is rejected with IllegalArgumentException before the switch, which would
        // otherwise fail on a null enum.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case TYPE:
                return isSetType();
            case TIME_OCCURRED:
                return isSetTimeOccurred();
            case MESSAGE_KEY:
                return isSetMessageKey();
            case LABEL:
                return isSetLabel();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSetMessageKey() {
        return this.messageKey != null;
    }

    public boolean isSetTimeOccurred() {
        // Reports the flag, not the value, so a stored timestamp may be nonzero while this returns
        // false.
        return this.__isset_vector[0];
    }

    public boolean isSetType() {
        return this.type != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField field = protocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                protocol.readStructEnd();
                return;
            }
            short fieldId = field.id;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            TProtocolUtil.skip(protocol, fieldType);
                        } else if (fieldType == 11) {
                            this.label = protocol.readString();
                        } else {
                            TProtocolUtil.skip(protocol, fieldType);
                        }
                    } else if (fieldType == 11) {
                        this.messageKey = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                } else if (fieldType == 10) {
                    this.timeOccurred = protocol.readI64();
                    // The flag must be raised after reading, or the timestamp would be treated as
                    // absent by write, equals and compareTo.
                    setTimeOccurredIsSet(true);
                } else {
                    TProtocolUtil.skip(protocol, fieldType);
                }
            } else if (fieldType == 8) {
                // The type becomes whatever EventType.findByValue returns for the integer read; if
                // that is null, type stays unset.
                this.type = EventType.findByValue(protocol.readI32());
            } else {
                TProtocolUtil.skip(protocol, fieldType);
            }
            protocol.readFieldEnd();
        }
    }

    public void setLabel(String str) {
        this.label = str;
    }

    /**
     * Passing true does nothing, because presence of label is defined by a non-null value; only
     * false has an effect, clearing it.
     */
    public void setLabelIsSet(boolean z) {
        if (!z) {
            this.label = null;
        }
    }

    public void setMessageKey(String str) {
        this.messageKey = str;
    }

    public void setMessageKeyIsSet(boolean z) {
        if (!z) {
            this.messageKey = null;
        }
    }

    @Override
    public void setFieldValue(Field field, Object obj) {
        switch (field) {
            case TYPE:
                if (obj == null) {
                    unsetType();
                } else {
                    setType((EventType) obj);
                }
                break;
            case TIME_OCCURRED:
                if (obj == null) {
                    unsetTimeOccurred();
                } else {
                    setTimeOccurred(((Long) obj).longValue());
                }
                break;
            case MESSAGE_KEY:
                if (obj == null) {
                    unsetMessageKey();
                } else {
                    setMessageKey((String) obj);
                }
                break;
            case LABEL:
                if (obj == null) {
                    unsetLabel();
                } else {
                    setLabel((String) obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the value and raises the flag together; assigning the field directly would leave the
     * timestamp counted as absent.
     */
    public void setTimeOccurred(long j) {
        this.timeOccurred = j;
        setTimeOccurredIsSet(true);
    }

    public void setTimeOccurredIsSet(boolean z) {
        // Touches only the flag; the stored timestamp is left as it was.
        this.__isset_vector[0] = z;
    }

    public void setType(EventType eventType) {
        this.type = eventType;
    }

    public void setTypeIsSet(boolean z) {
        if (!z) {
            this.type = null;
        }
    }

    /**
     * The first flag decides whether a ", " separator comes before the next set field. Example:
     * with type unset, timeOccurred 42 and label "x", the output is "Event(timeOccurred:42,
     * label:x)".
     */
    public String toString() {
        boolean first;
        StringBuilder sb = new StringBuilder("Event(");
        if (isSetType()) {
            sb.append("type:");
            EventType eventType = this.type;
            if (eventType == null) {
                sb.append("null");
            } else {
                sb.append(eventType);
            }
            first = false;
        } else {
            first = true;
        }
        if (isSetTimeOccurred()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append("timeOccurred:");
            sb.append(this.timeOccurred);
        }
        if (isSetMessageKey()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append("messageKey:");
            String messageKeyValue = this.messageKey;
            if (messageKeyValue == null) {
                sb.append("null");
            } else {
                sb.append(messageKeyValue);
            }
        }
        if (isSetLabel()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("label:");
            String labelValue = this.label;
            if (labelValue == null) {
                sb.append("null");
            } else {
                sb.append(labelValue);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetLabel() {
        this.label = null;
    }

    public void unsetMessageKey() {
        this.messageKey = null;
    }

    public void unsetTimeOccurred() {
        // Only lowers the flag, so getTimeOccurred still returns the old number afterwards, even
        // though write, equals and compareTo now ignore it.
        this.__isset_vector[0] = false;
    }

    public void unsetType() {
        this.type = null;
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetType()) {
            protocol.writeFieldBegin(TYPE_FIELD_DESC);
            protocol.writeI32(this.type.getValue());
            protocol.writeFieldEnd();
        }
        if (isSetTimeOccurred()) {
            protocol.writeFieldBegin(TIME_OCCURRED_FIELD_DESC);
            protocol.writeI64(this.timeOccurred);
            protocol.writeFieldEnd();
        }
        if (isSetMessageKey()) {
            protocol.writeFieldBegin(MESSAGE_KEY_FIELD_DESC);
            protocol.writeString(this.messageKey);
            protocol.writeFieldEnd();
        }
        if (isSetLabel()) {
            protocol.writeFieldBegin(LABEL_FIELD_DESC);
            protocol.writeString(this.label);
            protocol.writeFieldEnd();
        }
        // The STOP marker is what ends the field loop in read; without it a reader would run on
        // into the following bytes.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
