/*
 * Holds one optional uri string and converts it to and from a Thrift struct named fetchHtml_args,
 * where the string is field id 1. The nested Fields enum maps that id and name to a constant, and
 * getFieldValue, setFieldValue and isSet dispatch on it to the typed accessors. A null uri is the
 * only unset state: clear, unsetUri and setUriIsSet(false) all set it to null, and write then
 * omits the field. read fills uri only from a field 1 of string type, skipping other fields until
 * the stop marker.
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
import java.util.Iterator;
import java.util.Map;
import thrift.metadata.FieldMetaData;
import thrift.metadata.TypeMetaData;

public class FetchHtmlArgs implements TFieldBase<FetchHtmlArgs, FetchHtmlArgs.Fields>, Cloneable, Comparable<FetchHtmlArgs> {
    private static final TStruct STRUCT_DESC = new TStruct("fetchHtml_args");
    /**
     * Header for the uri value; its id 1 and STRING type must match what read checks, or a written
     * value would be skipped on input.
     */
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Nullable and package-private; null is the only way the field counts as unset, so an empty
     * string still counts as set.
     */
    String uri;

    /**
     * URI is the only constant, so id 1 and the name "uri" resolve to it and every other id or
     * name gives null.
     */
    public enum Fields implements TFieldIdEnum {
        URI((short) 1, "uri");
        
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
                    return URI;
                default:
                    return null;
            }
        }

        /**
         * Turns the null from findByThriftId into an IllegalArgumentException that names the
         * missing id, e.g. "Field 5 doesn't exist!".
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
        // Collects the field's metadata, makes the map read-only, and registers it with
        // FieldMetaData under this class.
        Map enumMap = new EnumMap(Fields.class);
        enumMap.put(Fields.URI, new FieldMetaData("uri", (byte) 3, new TypeMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(FetchHtmlArgs.class, metaDataMap);
    }

    @Override
    public Fields fieldForId(int fieldId) {
        return Fields.findByThriftId(fieldId);
    }

    /**
     * The String reference is shared, which is enough since Java strings are immutable; a null
     * source throws NullPointerException.
     */
    public FetchHtmlArgs(FetchHtmlArgs fetchHtmlArgs) {
        if (fetchHtmlArgs.isSetUri()) {
            this.uri = fetchHtmlArgs.uri;
        }
    }

    public FetchHtmlArgs deepCopy() {
        return new FetchHtmlArgs(this);
    }

    public void clear() {
        this.uri = null;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void unsetUri() {
        this.uri = null;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    /**
     * Only false has an effect; true cannot make the field set because no string is given.
     */
    public void setUriIsSet(boolean value) {
        if (!value) {
            this.uri = null;
        }
    }

    @Override
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            case URI:
                return getUri();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void setFieldValue(Fields fields, Object value) {
        switch (fields) {
            case URI:
                if (value == null) {
                    unsetUri();
                    return;
                } else {
                    setUri((String) value);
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
                case URI:
                    return isSetUri();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object obj) {
        // Null and other types return false before the cast; two instances with no uri are equal,
        // and set values compare with String.equals, so case matters.
        if (!(obj instanceof FetchHtmlArgs)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        FetchHtmlArgs fetchHtmlArgs = (FetchHtmlArgs) obj;
        boolean isSetUri = isSetUri();
        boolean isSetUri2 = fetchHtmlArgs.isSetUri();
        if (isSetUri || isSetUri2) {
            return isSetUri && isSetUri2 && this.uri.equals(fetchHtmlArgs.uri);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(FetchHtmlArgs fetchHtmlArgs) {
        // Instances of different runtime classes are ordered by class name alone.
        if (!getClass().equals(fetchHtmlArgs.getClass())) {
            return getClass().getName().compareTo(fetchHtmlArgs.getClass().getName());
        }
        // Unset sorts before set because false orders before true; if both are unset the next
        // check returns 0.
        int compareTo = Boolean.valueOf(isSetUri()).compareTo(Boolean.valueOf(fetchHtmlArgs.isSetUri()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (!isSetUri()) {
            return 0;
        }
        // Reached only with both strings non-null; TBaseHelper.compareTo supplies the order.
        compareTo = TBaseHelper.compareTo(this.uri, fetchHtmlArgs.uri);
        if (compareTo != 0) {
            return compareTo;
        }
        return 0;
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        // Loops over field headers until the stop marker; a uri already present stays when the
        // input has no usable field 1.
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (readFieldBegin.id) {
                case (short) 1:
                    // A field 1 that is not a string is skipped by its type, so the stream stays
                    // aligned and uri keeps its old value.
                    if (readFieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.uri = tProtocol.readString();
                    break;
                // Any other id is skipped, so extra fields in the input do not stop parsing.
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        // No uri means no field at all on the wire, just the stop marker that follows.
        if (this.uri != null) {
            tProtocol.writeFieldBegin(URI_FIELD_DESC);
            tProtocol.writeString(this.uri);
            tProtocol.writeFieldEnd();
        }
        // Always written so the reader's loop finds the end of the struct.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    @Override
    public String toString() {
        // Gives fetchHtml_args(uri:null) when unset; an empty uri prints as fetchHtml_args(uri:).
        StringBuilder stringBuilder = new StringBuilder("fetchHtml_args(");
        stringBuilder.append("uri:");
        if (this.uri == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(this.uri);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public FetchHtmlArgs() {
    }

    /**
     * Stores the argument as is; passing null leaves the struct unset.
     */
    public FetchHtmlArgs(String str) {
        this();
        this.uri = str;
    }
}
