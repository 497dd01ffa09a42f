/*
 * Carries an optional list of InAppMessage structs, a GUID string and a nested Config struct, and
 * moves them to and from a Thrift protocol. The field enum maps wire ids 1 to 3 and names to
 * constants. The generic getFieldValue, setFieldValue and isSet switch on that enum to reach the
 * typed accessors. Each field is set exactly when non-null, and that test drives copying,
 * equality, ordering, writing and printing. read and write hand each list element and the config
 * to that type's own read or write, so the nested structs are encoded inline within this one.
 */
package app.analytics;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import thrift.metadata.FieldMetaData;
import thrift.metadata.ListMetaData;
import thrift.metadata.StructMetaData;
import thrift.metadata.TypeMetaData;

public class MessageResponse
    implements com.evernote.thrift.TFieldBase<MessageResponse, MessageResponse.MessageResponseField>, Cloneable, Comparable<MessageResponse> {
  /**
   * These descriptors are used only by write. The messages descriptor says LIST, while the type of
   * its elements is announced as STRUCT in the list header written below.
   */
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("MessageResponse");
  private static final com.evernote.thrift.protocol.TField MESSAGES_FIELD_DESC = new com.evernote.thrift.protocol.TField("messages", com.evernote.thrift.protocol.TType.LIST, (short)1);
  private static final com.evernote.thrift.protocol.TField MESSAGE_REQUEST_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("messageRequestGuid", com.evernote.thrift.protocol.TType.STRING, (short)2);
  private static final com.evernote.thrift.protocol.TField CONFIG_FIELD_DESC = new com.evernote.thrift.protocol.TField("config", com.evernote.thrift.protocol.TType.STRUCT, (short)3);

  /**
   * A field is unset exactly when it is null; an empty messages list is still set and is written
   * as a list of length zero.
   */
  private List<InAppMessage> messages; // optional
  private String messageRequestGuid; // optional
  private Config config; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum MessageResponseField implements com.evernote.thrift.TFieldIdEnum {
    MESSAGES((short)1, "messages"),
    MESSAGE_REQUEST_GUID((short)2, "messageRequestGuid"),
    CONFIG((short)3, "config");

    /**
     * Built once from each constant's field name, so findByName returns null for any name other
     * than messages, messageRequestGuid and config.
     */
    private static final Map<String, MessageResponseField> BY_NAME = new HashMap<String, MessageResponseField>();

    static {
      for (MessageResponseField field : EnumSet.allOf(MessageResponseField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the field constant that matches fieldId, or null if it is not found.
     */
    public static MessageResponseField findByThriftId(int fieldId) {
      // Maps wire ids 1, 2 and 3 to constants, matching the cases in read; any other id gives
      // null.
      switch(fieldId) {
        case 1: // MESSAGES
          return MESSAGES;
        case 2: // MESSAGE_REQUEST_GUID
          return MESSAGE_REQUEST_GUID;
        case 3: // CONFIG
          return CONFIG;
        default:
          return null;
      }
    }

    /**
     * Find the field constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static MessageResponseField findByThriftIdOrThrow(int fieldId) {
      MessageResponseField field = findByThriftId(fieldId);
      if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return field;
    }

    /**
     * Find the field constant that matches name, or null if it is not found.
     */
    public static MessageResponseField findByName(String name) {
      return BY_NAME.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    MessageResponseField(short thriftId, String fieldName) {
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

  public static final Map<MessageResponseField, FieldMetaData> metaDataMap;

  static {
    // The messages entry describes a list whose elements are InAppMessage structs, config
    // describes a Config struct, and the GUID entry is a STRING tagged with the name
    // MessageRequestGuid. The read-only map is registered under MessageResponse.class when the
    // class loads.
    Map<MessageResponseField, FieldMetaData> tmpMetaDataMap = new EnumMap<MessageResponseField, FieldMetaData>(MessageResponseField.class);
    tmpMetaDataMap.put(MessageResponseField.MESSAGES, new FieldMetaData("messages", (byte) 2,
        new ListMetaData(TType.LIST,
            new StructMetaData(TType.STRUCT, InAppMessage.class))));
    tmpMetaDataMap.put(MessageResponseField.MESSAGE_REQUEST_GUID, new FieldMetaData("messageRequestGuid", (byte) 2,
        new TypeMetaData(TType.STRING , "MessageRequestGuid")));
    tmpMetaDataMap.put(MessageResponseField.CONFIG, new FieldMetaData("config", (byte) 2,
        new StructMetaData(TType.STRUCT, Config.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    FieldMetaData.addStructMetaDataMap(MessageResponse.class, metaDataMap);
  }

  public MessageResponse() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MessageResponse(MessageResponse other) {
    // A new ArrayList is built, and each element goes through InAppMessage's copy constructor, so
    // the copy shares neither the list nor the element objects. config likewise goes through
    // Config's copy constructor, while the immutable GUID string is shared.
    if (other.isSetMessages()) {
      List<InAppMessage> __this__messages = new ArrayList<InAppMessage>();
      for (InAppMessage other_element : other.messages) {
        __this__messages.add(new InAppMessage(other_element));
      }
      this.messages = __this__messages;
    }
    if (other.isSetMessageRequestGuid()) {
      this.messageRequestGuid = other.messageRequestGuid;
    }
    if (other.isSetConfig()) {
      this.config = new Config(other.config);
    }
  }

  public MessageResponse deepCopy() {
    return new MessageResponse(this);
  }

  public void clear() {
    this.messages = null;
    this.messageRequestGuid = null;
    this.config = null;
  }

  public int getMessagesSize() {
    // Gives 0 both when the list is unset and when it is set but empty; use isSetMessages to tell
    // these apart.
    return (this.messages == null) ? 0 : this.messages.size();
  }

  public Iterator<InAppMessage> getMessagesIterator() {
    // Returns null, not an empty iterator, when the list is unset, so callers must check before
    // iterating.
    return (this.messages == null) ? null : this.messages.iterator();
  }

  public void addToMessages(InAppMessage elem) {
    // The list is created on the first add, which also marks the field as set; later adds append
    // in call order.
    if (this.messages == null) {
      this.messages = new ArrayList<InAppMessage>();
    }
    this.messages.add(elem);
  }

  public List<InAppMessage> getMessages() {
    // Returns the internal list itself, so changes made through it alter this struct.
    return this.messages;
  }

  public void setMessages(List<InAppMessage> messages) {
    // Stores the caller's list rather than a copy, so later changes to that list show up here.
    // Passing null unsets the field.
    this.messages = messages;
  }

  public void unsetMessages() {
    this.messages = null;
  }

  /** Returns true if field messages is set (has been assigned a value) and false otherwise */
  public boolean isSetMessages() {
    return this.messages != null;
  }

  public void setMessagesIsSet(boolean value) {
    // Passing true does nothing, since a field becomes set only when it holds a non-null value;
    // false drops the list.
    if (!value) {
      this.messages = null;
    }
  }

  public String getMessageRequestGuid() {
    return this.messageRequestGuid;
  }

  public void setMessageRequestGuid(String messageRequestGuid) {
    this.messageRequestGuid = messageRequestGuid;
  }

  public void unsetMessageRequestGuid() {
    this.messageRequestGuid = null;
  }

  /** Returns true if field messageRequestGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageRequestGuid() {
    return this.messageRequestGuid != null;
  }

  public void setMessageRequestGuidIsSet(boolean value) {
    if (!value) {
      this.messageRequestGuid = null;
    }
  }

  public Config getConfig() {
    return this.config;
  }

  public void setConfig(Config config) {
    this.config = config;
  }

  public void unsetConfig() {
    this.config = null;
  }

  /** Returns true if field config is set (has been assigned a value) and false otherwise */
  public boolean isSetConfig() {
    return this.config != null;
  }

  public void setConfigIsSet(boolean value) {
    if (!value) {
      this.config = null;
    }
  }

  @Override
  public MessageResponseField fieldForId(int fieldId) {
    return MessageResponseField.findByThriftId(fieldId);
  }

  @Override
  public Object getFieldValue(MessageResponseField field) {
    // A null field throws NullPointerException from the switch. Each current constant has a case,
    // so the default throw is not reached otherwise.
    switch (field) {
    case MESSAGES:
      return getMessages();
    case MESSAGE_REQUEST_GUID:
      return getMessageRequestGuid();
    case CONFIG:
      return getConfig();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean isSet(MessageResponseField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case MESSAGES:
      return isSetMessages();
    case MESSAGE_REQUEST_GUID:
      return isSetMessageRequestGuid();
    case CONFIG:
      return isSetConfig();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public void setFieldValue(MessageResponseField field, Object value) {
    // A null value unsets the field. The messages cast checks only that the value is a List,
    // because generic element types are not checked at runtime. A wrong type for the GUID or
    // config fails with ClassCastException.
    switch (field) {
    case MESSAGES:
      if (value == null) {
        unsetMessages();
      } else {
        setMessages((List<InAppMessage>)value);
      }
      break;

    case MESSAGE_REQUEST_GUID:
      if (value == null) {
        unsetMessageRequestGuid();
      } else {
        setMessageRequestGuid((String)value);
      }
      break;

    case CONFIG:
      if (value == null) {
        unsetConfig();
      } else {
        setConfig((Config)value);
      }
      break;

    default:
      break;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // For each field, both unset matches, exactly one set means unequal, and both set defers to
    // equals on the value. messages uses List.equals, so both lists need the same length and
    // pairwise-equal InAppMessage elements in the same order. config relies on Config.equals.
    if (!(obj instanceof MessageResponse))
      return false;
    if (this == obj)
      return true;
    MessageResponse that = (MessageResponse) obj;

    boolean this_present_messages = true && this.isSetMessages();
    boolean that_present_messages = true && that.isSetMessages();
    if (this_present_messages || that_present_messages) {
      if (!(this_present_messages && that_present_messages))
        return false;
      if (!this.messages.equals(that.messages))
        return false;
    }

    boolean this_present_messageRequestGuid = true && this.isSetMessageRequestGuid();
    boolean that_present_messageRequestGuid = true && that.isSetMessageRequestGuid();
    if (this_present_messageRequestGuid || that_present_messageRequestGuid) {
      if (!(this_present_messageRequestGuid && that_present_messageRequestGuid))
        return false;
      if (!this.messageRequestGuid.equals(that.messageRequestGuid))
        return false;
    }

    boolean this_present_config = true && this.isSetConfig();
    boolean that_present_config = true && that.isSetConfig();
    if (this_present_config || that_present_config) {
      if (!(this_present_config && that_present_config))
        return false;
      if (!this.config.equals(that.config))
        return false;
    }

    return true;
  }

  // Every instance shares the same hash code.
  @Override
  public int hashCode() {
    // A constant keeps equal instances hashing alike, whatever the nested list and struct contain.
    return 0;
  }

  @Override
  public int compareTo(MessageResponse other) {
    // Comparing class names first orders instances of different classes without a cast; instances
    // of the same class fall through to field order.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields are compared in id order. At each one, unset sorts before set because Boolean false
    // precedes true, and the values go to TBaseHelper only when both are set; the first nonzero
    // result is returned. For example, a response with messages unset comes before any response
    // with messages set, whatever its other fields hold.
    lastComparison = Boolean.valueOf(isSetMessages()).compareTo(other.isSetMessages());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessages()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.messages, other.messages);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMessageRequestGuid()).compareTo(other.isSetMessageRequestGuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessageRequestGuid()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.messageRequestGuid, other.messageRequestGuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetConfig()).compareTo(other.isSetConfig());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConfig()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.config, other.config);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws TException {
    TField field;
    // Fields are read in stream order up to the STOP marker. Fields not present keep their earlier
    // values in this instance, and a repeated id replaces the earlier value.
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Unknown fields and fields of an unexpected type are skipped.
      switch (field.id) {
        case 1: // MESSAGES
          if (field.type == TType.LIST) {
            {
              // The count in the list header serves as both the initial capacity and the loop
              // bound. Each element is a fresh InAppMessage that reads its own struct from the
              // same stream, so exactly that many structs must come before readListEnd.
              com.evernote.thrift.protocol.TList list = iprot.readListBegin();
              this.messages = new ArrayList<InAppMessage>(list.size);
              for (int i = 0; i < list.size; ++i) {
                InAppMessage element;
                element = new InAppMessage();
                element.read(iprot);
                this.messages.add(element);
              }
              iprot.readListEnd();
            }
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MESSAGE_REQUEST_GUID
          if (field.type == TType.STRING) {
            this.messageRequestGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // CONFIG
          if (field.type == TType.STRUCT) {
            // A fresh Config replaces any earlier one and reads its whole nested struct from the
            // stream before this loop reads the next field header.
            this.config = new Config();
            this.config.read(iprot);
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
    // Unset fields are omitted entirely, and set ones are written in id order 1, 2, 3, followed by
    // the stop marker that read's loop breaks on.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.messages != null) {
      if (isSetMessages()) {
        oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
        {
          // The header announces STRUCT elements and the current size, then each InAppMessage
          // writes its own struct. A set but empty list is written as a header with count 0.
          oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.messages.size()));
          for (InAppMessage message : this.messages) {
            message.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.messageRequestGuid != null) {
      if (isSetMessageRequestGuid()) {
        oprot.writeFieldBegin(MESSAGE_REQUEST_GUID_FIELD_DESC);
        oprot.writeString(this.messageRequestGuid);
        oprot.writeFieldEnd();
      }
    }
    if (this.config != null) {
      if (isSetConfig()) {
        oprot.writeFieldBegin(CONFIG_FIELD_DESC);
        this.config.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Only set fields appear, and first controls the separator: with only config set the output
    // starts MessageResponse(config: with no leading comma. messages is printed with
    // List.toString, which uses each InAppMessage's toString.
    StringBuilder sb = new StringBuilder("MessageResponse(");
    boolean first = true;

    if (isSetMessages()) {
      sb.append("messages:");
      if (this.messages == null) {
        sb.append("null");
      } else {
        sb.append(this.messages);
      }
      first = false;
    }
    if (isSetMessageRequestGuid()) {
      if (!first) sb.append(", ");
      sb.append("messageRequestGuid:");
      if (this.messageRequestGuid == null) {
        sb.append("null");
      } else {
        sb.append(this.messageRequestGuid);
      }
      first = false;
    }
    if (isSetConfig()) {
      if (!first) sb.append(", ");
      sb.append("config:");
      if (this.config == null) {
        sb.append("null");
      } else {
        sb.append(this.config);
      }
    }
    sb.append(")");
    return sb.toString();
  }

}
