/*
 * Carries the uri and html arguments of the htmlFetched call and converts them to and from a
 * Thrift struct named htmlFetched_args, with uri as string field 1 and html as string field 2.
 * EngineClient.sendHtmlFetched builds one and calls write, and read parses the same layout back
 * from a protocol. A null field counts as unset throughout: isSet, equals, compareTo and write all
 * decide on null checks, and there are no separate set flags. The static block builds the wire
 * descriptors and a metadata map registered with FieldMetaData, while the nested _Fields enum maps
 * field ids and names to the two fields.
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

public class HtmlFetchedArgs implements TFieldBase<HtmlFetchedArgs, com.evernote.edam.communicationengine.clientv2.HtmlFetchedArgs._Fields>, Cloneable, Comparable<HtmlFetchedArgs>
{
    /**
     * Descriptors handed to the protocol by write; their ids and type codes must match the case
     * labels in read and findByThriftId.
     */
    private static final TStruct STRUCT_DESC;
    private static final TField URI_FIELD_DESC;
    private static final TField HTML_FIELD_DESC;
    /**
     * Unmodifiable per-field metadata, built once in the static block and also registered for this
     * class.
     */
    public static final Map<_Fields, thrift.metadata.FieldMetaData> metaDataMap;
    /**
     * Both fields use null to mean unset, so a set field is simply a non-null one.
     */
    private String uri;
    private String html;

    public HtmlFetchedArgs() {
    }

    public HtmlFetchedArgs(final String uri, final String html) {
        this();
        this.uri = uri;
        this.html = html;
    }

    /**
     * Copies by reference, which suffices for immutable Strings; a null other throws
     * NullPointerException at the first isSet call.
     */
    public HtmlFetchedArgs(final HtmlFetchedArgs other) {
        if (other.isSetUri()) {
            this.uri = other.uri;
        }
        if (other.isSetHtml()) {
            this.html = other.html;
        }
    }

    /**
     * Returns both fields to unset, the same state the no-argument constructor leaves.
     */
    public void clear() {
        this.uri = null;
        this.html = null;
    }

    /**
     * Orders by uri, then by html. For each field, an unset value sorts before a set one because
     * Boolean false compares below true. Two set values are compared with TBaseHelper.compareTo. A null other
     * throws NullPointerException from getClass.
     */
    @Override
    public int compareTo(final HtmlFetchedArgs other) {
        // Reached only when other is a different class, such as a subclass; the two are then
        // ordered by class name alone.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        lastComparison = Boolean.valueOf(this.isSetUri()).compareTo(other.isSetUri());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUri()) {
            lastComparison = TBaseHelper.compareTo(this.uri, other.uri);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetHtml()).compareTo(other.isSetHtml());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetHtml()) {
            lastComparison = TBaseHelper.compareTo(this.html, other.html);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public HtmlFetchedArgs deepCopy() {
        return new HtmlFetchedArgs(this);
    }

    @Override
    public boolean equals(final Object that) {
        // A null or non-HtmlFetchedArgs argument falls through to false. A field unset on both
        // sides counts as equal, so two objects with null uri and html "a" are equal, while one
        // set and one unset field makes them unequal.
        if (that instanceof HtmlFetchedArgs) {
            if (this == that) {
                return true;
            }
            final HtmlFetchedArgs other = (HtmlFetchedArgs)that;
            boolean this_present_uri = this.isSetUri();
            boolean that_present_uri = other.isSetUri();
            if (this_present_uri || that_present_uri) {
                if (!this_present_uri || !that_present_uri) {
                    return false;
                }
                if (!this.uri.equals(other.uri)) {
                    return false;
                }
            }
            // The uri presence variables are reused here for the html field.
            this_present_uri = this.isSetHtml();
            that_present_uri = other.isSetHtml();
            if (this_present_uri || that_present_uri) {
                if (!this_present_uri || !that_present_uri) {
                    return false;
                }
                if (!this.html.equals(other.html)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public _Fields fieldForId(final int fieldId) {
        // Returns null for any id other than 1 or 2 instead of throwing.
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public Object getFieldValue(final _Fields field) {
        // A null field throws NullPointerException from the enum switch; the default branch cannot
        // be reached with the two current constants.
        switch (field) {
            case URI: {
                return this.getUri();
            }
            case HTML: {
                return this.getHtml();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public String getHtml() {
        return this.html;
    }

    public String getUri() {
        return this.uri;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean isSet(final _Fields field) {
        // Unlike getFieldValue, a null field is rejected with IllegalArgumentException before the
        // switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case URI: {
                return this.isSetUri();
            }
            case HTML: {
                return this.isSetHtml();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public boolean isSetHtml() {
        return this.html != null;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    @Override
    public void read(final TProtocol iprot) throws TException {
        // Reads fields until the stop field, type 0. A known id whose type is not 11, the string
        // type, is skipped instead of read, and so is any unknown id, keeping the protocol
        // positioned at the next field. Nothing is cleared first, so fields absent from the input
        // keep their old values. For example, reading a message with only html into an object
        // whose uri is set leaves that uri in place.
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
                        if (field.type == 11) {
                            this.uri = iprot.readString();
                            break;
                        }
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    case 2: {
                        if (field.type == 11) {
                            this.html = iprot.readString();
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
                // Runs for every non-stop field, whether it was read or skipped.
                iprot.readFieldEnd();
            }
        }
    }

    @Override
    public void setFieldValue(final _Fields field, final Object value) {
        // A null value unsets the field, and a non-String value throws ClassCastException; a null
        // field throws NullPointerException from the switch.
        switch (field) {
            case URI: {
                if (value == null) {
                    this.unsetUri();
                    break;
                }
                this.setUri((String)value);
                break;
            }
            case HTML: {
                if (value == null) {
                    this.unsetHtml();
                    break;
                }
                this.setHtml((String)value);
                break;
            }
        }
    }

    public void setHtml(final String html) {
        this.html = html;
    }

    /**
     * Passing true has no effect, because a field only becomes set by assigning a non-null value.
     */
    public void setHtmlIsSet(final boolean value) {
        if (!value) {
            this.html = null;
        }
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public void setUriIsSet(final boolean value) {
        if (!value) {
            this.uri = null;
        }
    }

    @Override
    public String toString() {
        // Prints both values in full, with the text null for an unset field, e.g.
        // htmlFetched_args(uri:a, html:null).
        final StringBuilder sb = new StringBuilder("htmlFetched_args(");
        sb.append("uri:");
        if (this.uri == null) {
            sb.append("null");
        }
        else {
            sb.append(this.uri);
        }
        sb.append(", ");
        sb.append("html:");
        if (this.html == null) {
            sb.append("null");
        }
        else {
            sb.append(this.html);
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetHtml() {
        this.html = null;
    }

    public void unsetUri() {
        this.uri = null;
    }

    @Override
    public void write(final TProtocol oprot) throws TException {
        // Unset fields are left out entirely, while the stop field is always written. A fresh
        // instance therefore serializes as an empty struct, which read sees as both fields absent.
        oprot.writeStructBegin(HtmlFetchedArgs.STRUCT_DESC);
        if (this.uri != null) {
            oprot.writeFieldBegin(HtmlFetchedArgs.URI_FIELD_DESC);
            oprot.writeString(this.uri);
            oprot.writeFieldEnd();
        }
        if (this.html != null) {
            oprot.writeFieldBegin(HtmlFetchedArgs.HTML_FIELD_DESC);
            oprot.writeString(this.html);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        STRUCT_DESC = new TStruct("htmlFetched_args");
        // Type 11 and ids 1 and 2 here are exactly what read checks for each field.
        URI_FIELD_DESC = new TField("uri", (byte)11, (short)1);
        HTML_FIELD_DESC = new TField("html", (byte)11, (short)2);
        final Map<_Fields, thrift.metadata.FieldMetaData> tmpMap = new EnumMap<_Fields, thrift.metadata.FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.URI, new thrift.metadata.FieldMetaData("uri", (byte)3, new thrift.metadata.TypeMetaData((byte)11)));
        tmpMap.put(_Fields.HTML, new thrift.metadata.FieldMetaData("html", (byte)3, new thrift.metadata.TypeMetaData((byte)11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the metadata under this class so generic Thrift helpers can find it by class.
        thrift.metadata.FieldMetaData.addStructMetaDataMap(HtmlFetchedArgs.class, HtmlFetchedArgs.metaDataMap);
    }

    /**
     * Links each field to its wire id and its name; the name is the key findByName uses.
     */
    public enum _Fields implements TFieldIdEnum
    {
        URI((short)1, "uri"),
        HTML((short)2, "html");

        private static final Map<String, _Fields> NAME_MAP;
        private final short _thriftId;
        private final String _fieldName;

        static {
            // Filled once when the enum initializes; findByName returns null for null or any name
            // other than uri or html.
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
                    return _Fields.URI;
                }
                case 2: {
                    return _Fields.HTML;
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * For callers that want an unknown id to fail: e.g. id 3 throws IllegalArgumentException
         * with the message Field 3 doesn't exist!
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
