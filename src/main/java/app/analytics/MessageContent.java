/*
 * Holds a template URI and a string of content variables in JSON, both optional, and moves them to
 * and from a Thrift protocol. The nested field enum maps wire ids 1 and 2 and field names to
 * constants. The generic accessors getFieldValue, setFieldValue and isSet switch on that enum to
 * reach the typed getters and setters. A field counts as set exactly when its value is non-null,
 * and copying, equals, compareTo, write and toString all rest on that one null test. read fills
 * fields from a stream, write emits only the non-null ones, and the static metadata map is
 * registered under this class when the class loads.
 */
package app.analytics;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import thrift.metadata.FieldMetaData;
import thrift.metadata.TypeMetaData;

public class MessageContent
    implements com.evernote.thrift.TFieldBase<MessageContent, MessageContent.MessageContentField>, Cloneable, Comparable<MessageContent> {
  /**
   * These descriptors are used by write: the struct name and, for each field, its name, wire type
   * and id. The ids must match the cases in read and the field enum, or the two sides will not
   * pair fields up.
   */
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("MessageContent");
  private static final com.evernote.thrift.protocol.TField TEMPLATE_URI_FIELD_DESC = new com.evernote.thrift.protocol.TField("templateUri", com.evernote.thrift.protocol.TType.STRING, (short)1);
  private static final com.evernote.thrift.protocol.TField CONTENT_VARIABLES_JSON_FIELD_DESC = new com.evernote.thrift.protocol.TField("contentVariablesJson", com.evernote.thrift.protocol.TType.STRING, (short)2);

  /**
   * Null means unset and there is no separate flag, so assigning null is the same as unsetting.
   */
  private String templateUri; // optional
  private String contentVariablesJson; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum MessageContentField implements com.evernote.thrift.TFieldIdEnum {
    TEMPLATE_URI((short)1, "templateUri"),
    CONTENT_VARIABLES_JSON((short)2, "contentVariablesJson");

    /**
     * Filled once in the static block below from each constant's field name. findByName is a
     * single map lookup and returns null for any name not listed.
     */
    private static final Map<String, MessageContentField> BY_NAME = new HashMap<String, MessageContentField>();

    static {
      for (MessageContentField field : EnumSet.allOf(MessageContentField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the field constant that matches fieldId, or null if it is not found.
     */
    public static MessageContentField findByThriftId(int fieldId) {
      // Only ids 1 and 2 are known; any other id read from the wire gives null rather than an
      // error.
      switch(fieldId) {
        case 1: // TEMPLATE_URI
          return TEMPLATE_URI;
        case 2: // CONTENT_VARIABLES_JSON
          return CONTENT_VARIABLES_JSON;
        default:
          return null;
      }
    }

    /**
     * Find the field constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static MessageContentField findByThriftIdOrThrow(int fieldId) {
      MessageContentField field = findByThriftId(fieldId);
      if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return field;
    }

    /**
     * Find the field constant that matches name, or null if it is not found.
     */
    public static MessageContentField findByName(String name) {
      return BY_NAME.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    MessageContentField(short thriftId, String fieldName) {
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

  public static final Map<MessageContentField, FieldMetaData> metaDataMap;

  static {
    // EnumMap keeps entries in declaration order. The map is made read-only before it is
    // published, then registered with FieldMetaData under MessageContent.class so lookups by class
    // find these two entries.
    Map<MessageContentField, FieldMetaData> tmpMetaDataMap = new EnumMap<MessageContentField, FieldMetaData>(MessageContentField.class);
    tmpMetaDataMap.put(MessageContentField.TEMPLATE_URI, new FieldMetaData("templateUri", (byte) 2,
        new TypeMetaData(TType.STRING)));
    tmpMetaDataMap.put(MessageContentField.CONTENT_VARIABLES_JSON, new FieldMetaData("contentVariablesJson", (byte) 2,
        new TypeMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    FieldMetaData.addStructMetaDataMap(MessageContent.class, metaDataMap);
  }

  public MessageContent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MessageContent(MessageContent other) {
    // Strings are immutable, so sharing the reference gives a full copy, and unset fields stay
    // null in the new instance. A null other throws NullPointerException at the first isSet call.
    if (other.isSetTemplateUri()) {
      this.templateUri = other.templateUri;
    }
    if (other.isSetContentVariablesJson()) {
      this.contentVariablesJson = other.contentVariablesJson;
    }
  }

  public MessageContent deepCopy() {
    return new MessageContent(this);
  }

  public void clear() {
    this.templateUri = null;
    this.contentVariablesJson = null;
  }

  public String getTemplateUri() {
    return this.templateUri;
  }

  public void setTemplateUri(String templateUri) {
    this.templateUri = templateUri;
  }

  public void unsetTemplateUri() {
    this.templateUri = null;
  }

  /** Returns true if field templateUri is set (has been assigned a value) and false otherwise */
  public boolean isSetTemplateUri() {
    return this.templateUri != null;
  }

  /**
   * Passing true does nothing, because a field becomes set only when a non-null value is assigned;
   * false clears the value.
   */
  public void setTemplateUriIsSet(boolean value) {
    if (!value) {
      this.templateUri = null;
    }
  }

  public String getContentVariablesJson() {
    return this.contentVariablesJson;
  }

  public void setContentVariablesJson(String contentVariablesJson) {
    this.contentVariablesJson = contentVariablesJson;
  }

  public void unsetContentVariablesJson() {
    this.contentVariablesJson = null;
  }

  /** Returns true if field contentVariablesJson is set (has been assigned a value) and false otherwise */
  public boolean isSetContentVariablesJson() {
    return this.contentVariablesJson != null;
  }

  public void setContentVariablesJsonIsSet(boolean value) {
    if (!value) {
      this.contentVariablesJson = null;
    }
  }

  @Override
  public MessageContentField fieldForId(int fieldId) {
    return MessageContentField.findByThriftId(fieldId);
  }

  @Override
  public Object getFieldValue(MessageContentField field) {
    // A null field makes the switch throw NullPointerException. Each current constant has a case,
    // so the default throw is not reached with a non-null field.
    switch (field) {
    case TEMPLATE_URI:
      return getTemplateUri();
    case CONTENT_VARIABLES_JSON:
      return getContentVariablesJson();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean isSet(MessageContentField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case TEMPLATE_URI:
      return isSetTemplateUri();
    case CONTENT_VARIABLES_JSON:
      return isSetContentVariablesJson();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public void setFieldValue(MessageContentField field, Object value) {
    // A null value unsets the field, which comes to the same thing as storing null. A non-String
    // value fails the cast with ClassCastException, and a null field throws NullPointerException
    // from the switch.
    switch (field) {
    case TEMPLATE_URI:
      if (value == null) {
        unsetTemplateUri();
      } else {
        setTemplateUri((String)value);
      }
      break;

    case CONTENT_VARIABLES_JSON:
      if (value == null) {
        unsetContentVariablesJson();
      } else {
        setContentVariablesJson((String)value);
      }
      break;

    default:
      break;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // A null or foreign obj fails instanceof and returns false. For each field, both unset
    // matches, exactly one set means unequal, and both set compares with String.equals. For
    // example, templateUri "a" against an unset templateUri differs, while two instances with
    // nothing set are equal.
    if (!(obj instanceof MessageContent))
      return false;
    if (this == obj)
      return true;
    MessageContent that = (MessageContent) obj;

    boolean this_present_templateUri = true && this.isSetTemplateUri();
    boolean that_present_templateUri = true && that.isSetTemplateUri();
    if (this_present_templateUri || that_present_templateUri) {
      if (!(this_present_templateUri && that_present_templateUri))
        return false;
      if (!this.templateUri.equals(that.templateUri))
        return false;
    }

    boolean this_present_contentVariablesJson = true && this.isSetContentVariablesJson();
    boolean that_present_contentVariablesJson = true && that.isSetContentVariablesJson();
    if (this_present_contentVariablesJson || that_present_contentVariablesJson) {
      if (!(this_present_contentVariablesJson && that_present_contentVariablesJson))
        return false;
      if (!this.contentVariablesJson.equals(that.contentVariablesJson))
        return false;
    }

    return true;
  }

  // Every instance shares the same hash code.
  @Override
  public int hashCode() {
    // A constant keeps equal instances hashing alike for any field values.
    return 0;
  }

  @Override
  public int compareTo(MessageContent other) {
    // Ordering by class name first lets a subclass be compared with this class without a cast;
    // instances of the same class fall through to field order.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean false sorts before true, so an unset field orders before a set one. If this lacks
    // templateUri and other has it, false.compareTo(true) is negative and this comes first. The
    // strings themselves are compared only when both are set, and the first field that differs
    // decides.
    lastComparison = Boolean.valueOf(isSetTemplateUri()).compareTo(other.isSetTemplateUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTemplateUri()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.templateUri, other.templateUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetContentVariablesJson()).compareTo(other.isSetContentVariablesJson());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetContentVariablesJson()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.contentVariablesJson, other.contentVariablesJson);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws TException {
    TField field;
    // Fields are consumed in whatever order the stream holds them, up to the STOP marker.
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Unknown fields and fields of an unexpected type are skipped.
      switch (field.id) {
        case 1: // TEMPLATE_URI
          if (field.type == TType.STRING) {
            // Fields absent from the stream keep whatever value this instance already held, and a
            // repeated id overwrites the earlier value, so decode into a new or cleared instance
            // to get only the decoded values.
            this.templateUri = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CONTENT_VARIABLES_JSON
          if (field.type == TType.STRING) {
            this.contentVariablesJson = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws TException {
    // Unset fields are left out of the output entirely, so the reading side sees them as absent
    // and leaves them null. The trailing field stop is the marker that read's loop breaks on.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.templateUri != null) {
      if (isSetTemplateUri()) {
        oprot.writeFieldBegin(TEMPLATE_URI_FIELD_DESC);
        oprot.writeString(this.templateUri);
        oprot.writeFieldEnd();
      }
    }
    if (this.contentVariablesJson != null) {
      if (isSetContentVariablesJson()) {
        oprot.writeFieldBegin(CONTENT_VARIABLES_JSON_FIELD_DESC);
        oprot.writeString(this.contentVariablesJson);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Only set fields are printed, and first decides whether a separator is needed. With
    // templateUri "a" and no variables the result is MessageContent(templateUri:a), and with
    // neither set it is MessageContent().
    StringBuilder sb = new StringBuilder("MessageContent(");
    boolean first = true;

    if (isSetTemplateUri()) {
      sb.append("templateUri:");
      if (this.templateUri == null) {
        sb.append("null");
      } else {
        sb.append(this.templateUri);
      }
      first = false;
    }
    if (isSetContentVariablesJson()) {
      if (!first) sb.append(", ");
      sb.append("contentVariablesJson:");
      if (this.contentVariablesJson == null) {
        sb.append("null");
      } else {
        sb.append(this.contentVariablesJson);
      }
    }
    sb.append(")");
    return sb.toString();
  }

}
