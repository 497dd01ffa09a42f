/*
 * Wraps the single InitializeRequest argument of the initialize call as a Thrift struct named
 * initialize_args, with the request as struct field 1. EngineClient.sendInitialize builds one and
 * calls write, which nests the request's own serialization inside the field. read does the reverse
 * by creating a fresh InitializeRequest and letting it read itself. As in HtmlFetchedArgs, a null
 * request means unset, and the static block and _Fields enum supply descriptors, metadata and id
 * lookup for the one field.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TFieldBase;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import app.analytics.InitializeRequest;

public class InitializeArgs implements TFieldBase<InitializeArgs, com.evernote.edam.communicationengine.clientv2.InitializeArgs._Fields>, Cloneable, Comparable<InitializeArgs>
{
    private static final TStruct STRUCT_DESC;
    private static final TField REQUEST_FIELD_DESC;
    public static final Map<_Fields, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Null means unset; isSetRequest, equals, compareTo and write all test it for null.
     */
    private InitializeRequest request;

    public InitializeArgs() {
    }

    public InitializeArgs(final InitializeRequest request) {
        this();
        this.request = request;
    }

    /**
     * Unlike HtmlFetchedArgs, which shares its string references, this builds a new
     * InitializeRequest through that class's copy constructor, so replacing the copy's request
     * leaves the original untouched. A null other throws NullPointerException.
     */
    public InitializeArgs(final InitializeArgs other) {
        if (other.isSetRequest()) {
            this.request = new InitializeRequest(other.request);
        }
    }

    public void clear() {
        this.request = null;
    }

    @Override
    public int compareTo(final InitializeArgs other) {
        // Objects of different classes are ordered by class name before any field is examined.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        // An unset request sorts before a set one; when both are set, TBaseHelper.compareTo on the
        // two requests decides.
        lastComparison = Boolean.valueOf(this.isSetRequest()).compareTo(other.isSetRequest());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetRequest()) {
            lastComparison = TBaseHelper.compareTo(this.request, other.request);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public InitializeArgs deepCopy() {
        return new InitializeArgs(this);
    }

    @Override
    public boolean equals(final Object that) {
        if (that instanceof InitializeArgs) {
            if (this == that) {
                return true;
            }
            final InitializeArgs other = (InitializeArgs)that;
            final boolean this_present_request = this.isSetRequest();
            final boolean that_present_request = other.isSetRequest();
            if (this_present_request || that_present_request) {
                if (!this_present_request || !that_present_request) {
                    return false;
                }
                // Equality of two set requests is left entirely to InitializeRequest.equals.
                if (!this.request.equals(other.request)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public _Fields fieldForId(final int fieldId) {
        // Returns null for any id but 1.
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public Object getFieldValue(final _Fields field) {
        switch (field) {
            case REQUEST: {
                return this.getRequest();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public InitializeRequest getRequest() {
        return this.request;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean isSet(final _Fields field) {
        // Rejects a null field with IllegalArgumentException, whereas getFieldValue fails with
        // NullPointerException on its switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case REQUEST: {
                return this.isSetRequest();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public boolean isSetRequest() {
        return this.request != null;
    }

    @Override
    public void read(final TProtocol iprot) throws TException {
        // Loops until the stop field, type 0. Field 1 is read only when its type is 12, the struct
        // type; any other type or id is skipped, so the next readFieldBegin starts at a field
        // boundary.
        iprot.readStructBegin();
        while (true) {
            final TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            else {
                switch (field.id) {
                    case 1: {
                        // A present field always gets a new InitializeRequest, which reads its own
                        // nested struct through its stop field and replaces any earlier request
                        // rather than merging into it.
                        if (field.type == 12) {
                            (this.request = new InitializeRequest()).read(iprot);
                            break;
                        }
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    default: {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                }
                iprot.readFieldEnd();
            }
        }
    }

    @Override
    public void setFieldValue(final _Fields field, final Object value) {
        // A null value unsets the request, and any object that is not an InitializeRequest throws
        // ClassCastException.
        switch (field) {
            case REQUEST: {
                if (value == null) {
                    this.unsetRequest();
                    break;
                }
                this.setRequest((InitializeRequest)value);
                break;
            }
        }
    }

    public void setRequest(final InitializeRequest request) {
        this.request = request;
    }

    /**
     * Only false does anything, since true cannot mark the field set without a value.
     */
    public void setRequestIsSet(final boolean value) {
        if (!value) {
            this.request = null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("initialize_args(");
        sb.append("request:");
        if (this.request == null) {
            sb.append("null");
        }
        else {
            // Uses the request's own toString, so its format is nested here; an unset field gives
            // initialize_args(request:null).
            sb.append(this.request);
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetRequest() {
        this.request = null;
    }

    @Override
    public void write(final TProtocol oprot) throws TException {
        // With a request, the field wraps the request's complete nested struct. Without one, only
        // the stop field is written, so a reader sees the field as absent.
        oprot.writeStructBegin(InitializeArgs.STRUCT_DESC);
        if (this.request != null) {
            oprot.writeFieldBegin(InitializeArgs.REQUEST_FIELD_DESC);
            this.request.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        STRUCT_DESC = new TStruct("initialize_args");
        // Type 12 and id 1 match what read checks before parsing the nested request.
        REQUEST_FIELD_DESC = new TField("request", (byte)12, (short)1);
        final Map<_Fields, thrift.metadata.FieldMetaData> tmpMap = new EnumMap<_Fields, thrift.metadata.FieldMetaData>(_Fields.class);
        // Records InitializeRequest as the struct class of this field, for anything that reads
        // metaDataMap.
        tmpMap.put(_Fields.REQUEST, new thrift.metadata.FieldMetaData("request", (byte)3, new thrift.metadata.StructMetaData((byte)12, InitializeRequest.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        thrift.metadata.FieldMetaData.addStructMetaDataMap(InitializeArgs.class, InitializeArgs.metaDataMap);
    }

    public enum _Fields implements TFieldIdEnum
    {
        /**
         * The only field; findByThriftId(1) and findByName("request") both resolve to it.
         */
        REQUEST((short)1, "request");

        private static final Map<String, _Fields> NAME_MAP;
        private final short _thriftId;
        private final String _fieldName;

        static {
            // Built once at enum initialization; findByName returns null for any name but request.
            NAME_MAP = new HashMap<String, _Fields>();
            for (final _Fields field : EnumSet.allOf(_Fields.class)) {
                _Fields.NAME_MAP.put(field.getFieldName(), field);
            }
        }

        public static _Fields findByName(final String name) {
            return _Fields.NAME_MAP.get(name);
        }

        public static _Fields findByThriftId(final int fieldId) {
            switch (fieldId) {
                case 1: {
                    return _Fields.REQUEST;
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * Throws IllegalArgumentException for any id but 1, e.g. Field 2 doesn't exist!
         */
        public static _Fields findByThriftIdOrThrow(final int fieldId) {
            final _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        _Fields(final short thriftId, final String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }
    }
}
