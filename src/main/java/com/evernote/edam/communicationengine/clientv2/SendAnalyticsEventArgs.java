/*
 * Wraps one optional AnalyticsEvent as the argument struct of a sendAnalyticsEvent call and
 * serializes it through a Thrift protocol. write emits the event as nested struct field 1 only
 * when it is non-null. read creates a new AnalyticsEvent and lets it read its own fields from the
 * same protocol. The nested enum resolves field id 1 and the name "event" to the single field, and
 * the static metadata map describes it by that enum. Being set means only that the event reference
 * is non-null, and equality, ordering and copying all follow that rule.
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
import app.analytics.AnalyticsEvent;

public class SendAnalyticsEventArgs implements TFieldBase<SendAnalyticsEventArgs, SendAnalyticsEventArgs.SendAnalyticsEventField>, Cloneable, Comparable<SendAnalyticsEventArgs> {
    /**
     * These descriptors name the struct and declare field 1 as STRUCT. read accepts the event only
     * when the incoming type matches.
     */
    private static final TStruct STRUCT_DESC = new TStruct("sendAnalyticsEvent_args");
    private static final TField EVENT_FIELD_DESC = new TField("event", TType.STRUCT, (short) 1);
    public static final Map<SendAnalyticsEventField, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Null means unset. The one-argument constructor and setEvent store the caller's object
     * itself.
     */
    AnalyticsEvent event;

    public enum SendAnalyticsEventField implements TFieldIdEnum {
        EVENT((short) 1, "event");
        
        private static final Map<String, SendAnalyticsEventField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Indexes each constant by field name for findByName. The map is declared first, so it
            // exists before this loop fills it.
            for (SendAnalyticsEventField field : EnumSet.allOf(SendAnalyticsEventField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Any id other than 1 gives null. findByThriftIdOrThrow turns that null into an
         * IllegalArgumentException naming the id.
         */
        public static SendAnalyticsEventField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return EVENT;
                default:
                    return null;
            }
        }

        public static SendAnalyticsEventField findByThriftIdOrThrow(int fieldId) {
            SendAnalyticsEventField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static SendAnalyticsEventField findByName(String name) {
            return BY_NAME.get(name);
        }

        private SendAnalyticsEventField(short thriftId, String fieldName) {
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
        // Registers the read-only metadata map with FieldMetaData under this class. The map
        // records the field as a struct of type AnalyticsEvent.
        Map<SendAnalyticsEventField, thrift.metadata.FieldMetaData> tmpMap = new EnumMap<>(SendAnalyticsEventField.class);
        tmpMap.put(SendAnalyticsEventField.EVENT, new thrift.metadata.FieldMetaData("event", (byte) 3, new thrift.metadata.StructMetaData(TType.STRUCT, AnalyticsEvent.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(SendAnalyticsEventArgs.class, metaDataMap);
    }

    public SendAnalyticsEventArgs() {
    }

    public SendAnalyticsEventArgs(AnalyticsEvent event) {
        this();
        this.event = event;
    }

    /**
     * Builds a separate event with AnalyticsEvent's copy constructor instead of sharing the
     * reference. An unset source gives an unset copy.
     */
    public SendAnalyticsEventArgs(SendAnalyticsEventArgs other) {
        if (other.isSetEvent()) {
            this.event = new AnalyticsEvent(other.event);
        }
    }

    public SendAnalyticsEventArgs deepCopy() {
        return new SendAnalyticsEventArgs(this);
    }

    public void clear() {
        this.event = null;
    }

    public AnalyticsEvent getEvent() {
        return this.event;
    }

    public void setEvent(AnalyticsEvent event) {
        this.event = event;
    }

    public void unsetEvent() {
        this.event = null;
    }

    public boolean isSetEvent() {
        return this.event != null;
    }

    /**
     * Only false changes anything, because setness is just a non-null event. true cannot create an
     * event, so it leaves the field as it is.
     */
    public void setEventIsSet(boolean value) {
        if (!value) {
            this.event = null;
        }
    }

    /**
     * A null value clears the event. Any value other than an AnalyticsEvent fails the cast, and a
     * null field makes the enum switch throw NullPointerException.
     */
    @Override
    public void setFieldValue(SendAnalyticsEventField field, Object value) {
        switch (field) {
            case EVENT:
                if (value == null) {
                    unsetEvent();
                    return;
                } else {
                    setEvent((AnalyticsEvent) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public Object getFieldValue(SendAnalyticsEventField field) {
        switch (field) {
            case EVENT:
                return getEvent();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch runs.
     */
    @Override
    public boolean isSet(SendAnalyticsEventField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case EVENT:
                return isSetEvent();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Equal when neither holds an event, or when both do and AnalyticsEvent.equals agrees. A set
     * event never equals an unset one.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof SendAnalyticsEventArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SendAnalyticsEventArgs other = (SendAnalyticsEventArgs) that;
        boolean this_present_event = isSetEvent();
        boolean that_present_event = other.isSetEvent();
        if ((this_present_event || that_present_event) && (!this_present_event || !that_present_event || !this.event.equals(other.event))) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 for every instance, so any two equal objects share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Compares class names first, then setness, with unset sorting before set because false
     * precedes true. Only when both hold an event does it compare them with TBaseHelper.compareTo,
     * and two unset objects give 0.
     */
    @Override
    public int compareTo(SendAnalyticsEventArgs other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetEvent()).compareTo(Boolean.valueOf(other.isSetEvent()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (!isSetEvent()) {
            return 0;
        }
        int lastComparison2 = TBaseHelper.compareTo(this.event, other.event);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        return 0;
    }

    @Override
    public SendAnalyticsEventField fieldForId(int fieldId) {
        return SendAnalyticsEventField.findByThriftId(fieldId);
    }

    /**
     * Loops over field headers until STOP. Any id other than 1, and id 1 with a type other than
     * STRUCT, is skipped, so input with no usable field leaves the current event untouched.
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new AnalyticsEvent is made before each read, so a repeated id 1
                        // replaces the earlier object instead of merging into it.
                        this.event = new AnalyticsEvent();
                        this.event.read(iprot);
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
     * The nested event writes its own fields between the field begin and end markers. The stop
     * marker is written even when the event is null, which lets read end its loop.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.event != null) {
            oprot.writeFieldBegin(EVENT_FIELD_DESC);
            this.event.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Appends the event's own toString, or null when it is unset, inside
     * sendAnalyticsEvent_args(...).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("sendAnalyticsEvent_args(");
        sb.append("event:");
        if (this.event == null) {
            sb.append("null");
        } else {
            sb.append(this.event);
        }
        sb.append(")");
        return sb.toString();
    }
}
