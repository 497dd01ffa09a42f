package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.c_2;
import com.evernote.thrift.d_2;
import com.evernote.thrift.e_2;
import com.evernote.thrift.g_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Argument struct for the htmlFetched message. It holds two optional strings: uri with field id 1
 * and html with field id 2. A field counts as set exactly when it is non-null.
 */
public class HtmlFetchedArgs implements g_2<HtmlFetchedArgs, com.evernote.edam.communicationengine.clientv2.HtmlFetchedArgs._Fields>, Cloneable, Comparable<HtmlFetchedArgs>
{
    private static final j_2 STRUCT_DESC;
    private static final b_2 URI_FIELD_DESC;
    private static final b_2 HTML_FIELD_DESC;
    public static final Map<_Fields, p8.b_2> metaDataMap;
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
     * Copies the references only. Strings are immutable, so sharing them is enough. Null fields in
     * other stay null here.
     */
    public HtmlFetchedArgs(final HtmlFetchedArgs other) {
        if (other.isSetUri()) {
            this.uri = other.uri;
        }
        if (other.isSetHtml()) {
            this.html = other.html;
        }
    }

    public void clear() {
        this.uri = null;
        this.html = null;
    }

    /**
     * Orders by uri, then by html. For each field, an unset value sorts before a set one because
     * Boolean false compares below true. Two set values are compared with c_2.e. A null other
     * throws NullPointerException from getClass.
     */
    @Override
    public int compareTo(final HtmlFetchedArgs other) {
        // Objects of different runtime classes, such as a subclass, are ordered by class name
        // instead of by their fields.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        lastComparison = Boolean.valueOf(this.isSetUri()).compareTo(other.isSetUri());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUri()) {
            lastComparison = c_2.e(this.uri, other.uri);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetHtml()).compareTo(other.isSetHtml());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetHtml()) {
            lastComparison = c_2.e(this.html, other.html);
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
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public Object getFieldValue(final _Fields field) {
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
    public void read(final f_2 iprot) throws d_2 {
        iprot.u();
        while (true) {
            final b_2 field = iprot.g();
            if (field.b == 0) {
                iprot.v();
                return;
            }
            else {
                switch (field.c) {
                    case 1: {
                        if (field.b == 11) {
                            this.uri = iprot.t();
                            break;
                        }
                        com.evernote.thrift.protocol.h_2.a(iprot, field.b);
                        break;
                    }
                    case 2: {
                        if (field.b == 11) {
                            this.html = iprot.t();
                            break;
                        }
                        com.evernote.thrift.protocol.h_2.a(iprot, field.b);
                        break;
                    }
                    default: {
                        com.evernote.thrift.protocol.h_2.a(iprot, field.b);
                        break;
                    }
                }
                iprot.h();
            }
        }
    }

    @Override
    public void setFieldValue(final _Fields field, final Object value) {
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
     * Passing true does nothing, and only false clears the field; setUriIsSet works the same way.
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
    public void write(final f_2 oprot) throws d_2 {
        oprot.R(HtmlFetchedArgs.STRUCT_DESC);
        if (this.uri != null) {
            oprot.B(HtmlFetchedArgs.URI_FIELD_DESC);
            oprot.Q(this.uri);
            oprot.C();
        }
        if (this.html != null) {
            oprot.B(HtmlFetchedArgs.HTML_FIELD_DESC);
            oprot.Q(this.html);
            oprot.C();
        }
        oprot.D();
        oprot.S();
    }

    static {
        // These names, type codes and ids must stay in step with the case labels in read and with
        // _Fields.
        STRUCT_DESC = new j_2("htmlFetched_args");
        URI_FIELD_DESC = new b_2("uri", (byte)11, (short)1);
        HTML_FIELD_DESC = new b_2("html", (byte)11, (short)2);
        final Map<_Fields, p8.b_2> tmpMap = new EnumMap<_Fields, p8.b_2>(_Fields.class);
        tmpMap.put(_Fields.URI, new p8.b_2("uri", (byte)3, new p8.c_2((byte)11)));
        tmpMap.put(_Fields.HTML, new p8.b_2("html", (byte)3, new p8.c_2((byte)11)));
        // Read-only: callers cannot add or replace entries.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        p8.b_2.addStructMetaDataMap(HtmlFetchedArgs.class, HtmlFetchedArgs.metaDataMap);
    }

    /**
     * Maps field ids and names to fields. findByName and findByThriftId return null for unknown
     * keys. findByThriftIdOrThrow throws IllegalArgumentException instead, e.g. "Field 3 doesn't
     * exist!".
     */
    public enum _Fields implements e_2
    {
        URI((short)1, "uri"),
        HTML((short)2, "html");

        private static final Map<String, _Fields> NAME_MAP;
        private final short _thriftId;
        private final String _fieldName;

        static {
            // Filled once when the enum loads and keyed by field name, e.g. "uri".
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
