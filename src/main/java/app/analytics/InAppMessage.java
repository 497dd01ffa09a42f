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
import thrift.metadata.EnumMetaData;
import thrift.metadata.StructMetaData;
import thrift.metadata.TypeMetaData;

/**
 * A message from the server for one placement: its key, priority, content, whether it may show offline, and when it expires (epoch ms).
 */
public class InAppMessage
    implements com.evernote.thrift.TFieldBase<InAppMessage, InAppMessage.InAppMessageField>, Cloneable, Comparable<InAppMessage> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("InAppMessage");
  private static final com.evernote.thrift.protocol.TField KEY_FIELD_DESC = new com.evernote.thrift.protocol.TField("key", TType.STRING, (short)1);
  private static final com.evernote.thrift.protocol.TField PRIORITY_FIELD_DESC = new com.evernote.thrift.protocol.TField("priority", TType.I32, (short)2);
  private static final com.evernote.thrift.protocol.TField PLACEMENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("placement", TType.I32, (short)3);
  private static final com.evernote.thrift.protocol.TField CONTENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("content", TType.STRUCT, (short)4);
  private static final com.evernote.thrift.protocol.TField OFFLINE_FIELD_DESC = new com.evernote.thrift.protocol.TField("offline", TType.BOOL, (short)5);
  private static final com.evernote.thrift.protocol.TField EXPIRES_FIELD_DESC = new com.evernote.thrift.protocol.TField("expires", TType.I64, (short)6);

  private String key; // optional
  private SyncTiming priority; // optional
  private Placement placement; // optional
  private MessageContent content; // optional
  private boolean offline; // optional
  private long expires; // optional

  private static final int __OFFLINE_ISSET_ID = 0;
  private static final int __EXPIRES_ISSET_ID = 1;
  private boolean[] __isset_vector = new boolean[2];

  public enum InAppMessageField implements com.evernote.thrift.TFieldIdEnum {
    KEY((short)1, "key"),
    PRIORITY((short)2, "priority"),
    PLACEMENT((short)3, "placement"),
    CONTENT((short)4, "content"),
    OFFLINE((short)5, "offline"),
    EXPIRES((short)6, "expires");

    private static final Map<String, InAppMessageField> BY_NAME = new HashMap<String, InAppMessageField>();

    static {
      for (InAppMessageField field : EnumSet.allOf(InAppMessageField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    public static InAppMessageField findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // KEY
          return KEY;
        case 2: // PRIORITY
          return PRIORITY;
        case 3: // PLACEMENT
          return PLACEMENT;
        case 4: // CONTENT
          return CONTENT;
        case 5: // OFFLINE
          return OFFLINE;
        case 6: // EXPIRES
          return EXPIRES;
        default:
          return null;
      }
    }

    public static InAppMessageField findByThriftIdOrThrow(int fieldId) {
      InAppMessageField field = findByThriftId(fieldId);
      if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return field;
    }

    public static InAppMessageField findByName(String name) {
      return BY_NAME.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    InAppMessageField(short thriftId, String fieldName) {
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

  public static final Map<InAppMessageField, FieldMetaData> metaDataMap;

  static {
    Map<InAppMessageField, FieldMetaData> tmpMetaDataMap = new EnumMap<InAppMessageField, FieldMetaData>(InAppMessageField.class);
    tmpMetaDataMap.put(InAppMessageField.KEY, new FieldMetaData("key", (byte) 2,
        new TypeMetaData(TType.STRING)));
    tmpMetaDataMap.put(InAppMessageField.PRIORITY, new FieldMetaData("priority", (byte) 2,
        new EnumMetaData((byte) 16, SyncTiming.class)));
    tmpMetaDataMap.put(InAppMessageField.PLACEMENT, new FieldMetaData("placement", (byte) 2,
        new EnumMetaData((byte) 16, Placement.class)));
    tmpMetaDataMap.put(InAppMessageField.CONTENT, new FieldMetaData("content", (byte) 2,
        new StructMetaData(TType.STRUCT, MessageContent.class)));
    tmpMetaDataMap.put(InAppMessageField.OFFLINE, new FieldMetaData("offline", (byte) 2,
        new TypeMetaData(TType.BOOL)));
    tmpMetaDataMap.put(InAppMessageField.EXPIRES, new FieldMetaData("expires", (byte) 2,
        new TypeMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    FieldMetaData.addStructMetaDataMap(InAppMessage.class, metaDataMap);
  }

  public InAppMessage() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InAppMessage(InAppMessage other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetKey()) {
      this.key = other.key;
    }
    if (other.isSetPriority()) {
      this.priority = other.priority;
    }
    if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
    if (other.isSetContent()) {
      this.content = new MessageContent(other.content);
    }
    this.offline = other.offline;
    this.expires = other.expires;
  }

  public InAppMessage deepCopy() {
    return new InAppMessage(this);
  }

  public void clear() {
    this.key = null;
    this.priority = null;
    this.placement = null;
    this.content = null;
    setOfflineIsSet(false);
    this.offline = false;
    setExpiresIsSet(false);
    this.expires = 0;
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void unsetKey() {
    this.key = null;
  }

  /** Returns true if field key is set (has been assigned a value) and false otherwise */
  public boolean isSetKey() {
    return this.key != null;
  }

  public void setKeyIsSet(boolean value) {
    if (!value) {
      this.key = null;
    }
  }

  public SyncTiming getPriority() {
    return this.priority;
  }

  public void setPriority(SyncTiming priority) {
    this.priority = priority;
  }

  public void unsetPriority() {
    this.priority = null;
  }

  /** Returns true if field priority is set (has been assigned a value) and false otherwise */
  public boolean isSetPriority() {
    return this.priority != null;
  }

  public void setPriorityIsSet(boolean value) {
    if (!value) {
      this.priority = null;
    }
  }

  public Placement getPlacement() {
    return this.placement;
  }

  public void setPlacement(Placement placement) {
    this.placement = placement;
  }

  public void unsetPlacement() {
    this.placement = null;
  }

  /** Returns true if field placement is set (has been assigned a value) and false otherwise */
  public boolean isSetPlacement() {
    return this.placement != null;
  }

  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  public MessageContent getContent() {
    return this.content;
  }

  public void setContent(MessageContent content) {
    this.content = content;
  }

  public void unsetContent() {
    this.content = null;
  }

  /** Returns true if field content is set (has been assigned a value) and false otherwise */
  public boolean isSetContent() {
    return this.content != null;
  }

  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }

  public boolean isOffline() {
    return this.offline;
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
    setOfflineIsSet(true);
  }

  public void unsetOffline() {
    __isset_vector[__OFFLINE_ISSET_ID] = false;
  }

  /** Returns true if field offline is set (has been assigned a value) and false otherwise */
  public boolean isSetOffline() {
    return __isset_vector[__OFFLINE_ISSET_ID];
  }

  public void setOfflineIsSet(boolean value) {
    __isset_vector[__OFFLINE_ISSET_ID] = value;
  }

  public long getExpires() {
    return this.expires;
  }

  public void setExpires(long expires) {
    this.expires = expires;
    setExpiresIsSet(true);
  }

  public void unsetExpires() {
    __isset_vector[__EXPIRES_ISSET_ID] = false;
  }

  /** Returns true if field expires is set (has been assigned a value) and false otherwise */
  public boolean isSetExpires() {
    return __isset_vector[__EXPIRES_ISSET_ID];
  }

  public void setExpiresIsSet(boolean value) {
    __isset_vector[__EXPIRES_ISSET_ID] = value;
  }

  @Override
  public InAppMessageField fieldForId(int fieldId) {
    return InAppMessageField.findByThriftId(fieldId);
  }

  @Override
  public Object getFieldValue(InAppMessageField field) {
    switch (field) {
    case KEY:
      return getKey();
    case PRIORITY:
      return getPriority();
    case PLACEMENT:
      return getPlacement();
    case CONTENT:
      return getContent();
    case OFFLINE:
      return Boolean.valueOf(isOffline());
    case EXPIRES:
      return Long.valueOf(getExpires());
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean isSet(InAppMessageField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case KEY:
      return isSetKey();
    case PRIORITY:
      return isSetPriority();
    case PLACEMENT:
      return isSetPlacement();
    case CONTENT:
      return isSetContent();
    case OFFLINE:
      return isSetOffline();
    case EXPIRES:
      return isSetExpires();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public void setFieldValue(InAppMessageField field, Object value) {
    switch (field) {
    case KEY:
      if (value == null) {
        unsetKey();
      } else {
        setKey((String)value);
      }
      break;

    case PRIORITY:
      if (value == null) {
        unsetPriority();
      } else {
        setPriority((SyncTiming)value);
      }
      break;

    case PLACEMENT:
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    case CONTENT:
      if (value == null) {
        unsetContent();
      } else {
        setContent((MessageContent)value);
      }
      break;

    case OFFLINE:
      if (value == null) {
        unsetOffline();
      } else {
        setOffline((Boolean)value);
      }
      break;

    case EXPIRES:
      if (value == null) {
        unsetExpires();
      } else {
        setExpires((Long)value);
      }
      break;

    default:
      break;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof InAppMessage))
      return false;
    if (this == obj)
      return true;
    InAppMessage that = (InAppMessage) obj;

    boolean this_present_key = this.isSetKey();
    boolean that_present_key = that.isSetKey();
    if (this_present_key || that_present_key) {
      if (!(this_present_key && that_present_key))
        return false;
      if (!this.key.equals(that.key))
        return false;
    }

    boolean this_present_priority = this.isSetPriority();
    boolean that_present_priority = that.isSetPriority();
    if (this_present_priority || that_present_priority) {
      if (!(this_present_priority && that_present_priority))
        return false;
      if (this.priority != that.priority)
        return false;
    }

    boolean this_present_placement = this.isSetPlacement();
    boolean that_present_placement = that.isSetPlacement();
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (this.placement != that.placement)
        return false;
    }

    boolean this_present_content = this.isSetContent();
    boolean that_present_content = that.isSetContent();
    if (this_present_content || that_present_content) {
      if (!(this_present_content && that_present_content))
        return false;
      if (!this.content.equals(that.content))
        return false;
    }

    boolean this_present_offline = this.isSetOffline();
    boolean that_present_offline = that.isSetOffline();
    if (this_present_offline || that_present_offline) {
      if (!(this_present_offline && that_present_offline))
        return false;
      if (this.offline != that.offline)
        return false;
    }

    boolean this_present_expires = this.isSetExpires();
    boolean that_present_expires = that.isSetExpires();
    if (this_present_expires || that_present_expires) {
      if (!(this_present_expires && that_present_expires))
        return false;
      if (this.expires != that.expires)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(InAppMessage other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetKey()).compareTo(other.isSetKey());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKey()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.key, other.key);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPriority()).compareTo(other.isSetPriority());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPriority()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.priority, other.priority);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.placement, other.placement);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetContent()).compareTo(other.isSetContent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetContent()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.content, other.content);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOffline()).compareTo(other.isSetOffline());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOffline()) {
      lastComparison = Boolean.compare(this.offline, other.offline);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetExpires()).compareTo(other.isSetExpires());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExpires()) {
      lastComparison = Long.compare(this.expires, other.expires);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1: // KEY
          if (field.type == TType.STRING) {
            this.key = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PRIORITY
          if (field.type == TType.I32) {
            this.priority = SyncTiming.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PLACEMENT
          if (field.type == TType.I32) {
            this.placement = Placement.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CONTENT
          if (field.type == TType.STRUCT) {
            this.content = new MessageContent();
            this.content.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // OFFLINE
          if (field.type == TType.BOOL) {
            this.offline = iprot.readBool();
            setOfflineIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // EXPIRES
          if (field.type == TType.I64) {
            this.expires = iprot.readI64();
            setExpiresIsSet(true);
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
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetKey()) {
      oprot.writeFieldBegin(KEY_FIELD_DESC);
      oprot.writeString(this.key);
      oprot.writeFieldEnd();
    }
    if (isSetPriority()) {
      oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
      oprot.writeI32(this.priority.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPlacement()) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      oprot.writeI32(this.placement.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetContent()) {
      oprot.writeFieldBegin(CONTENT_FIELD_DESC);
      this.content.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetOffline()) {
      oprot.writeFieldBegin(OFFLINE_FIELD_DESC);
      oprot.writeBool(this.offline);
      oprot.writeFieldEnd();
    }
    if (isSetExpires()) {
      oprot.writeFieldBegin(EXPIRES_FIELD_DESC);
      oprot.writeI64(this.expires);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("InAppMessage(");
    boolean first = true;

    if (isSetKey()) {
      if (!first) sb.append(", ");
      sb.append("key:");
      sb.append(this.key);
      first = false;
    }
    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:");
      sb.append(this.priority);
      first = false;
    }
    if (isSetPlacement()) {
      if (!first) sb.append(", ");
      sb.append("placement:");
      sb.append(this.placement);
      first = false;
    }
    if (isSetContent()) {
      if (!first) sb.append(", ");
      sb.append("content:");
      sb.append(this.content);
      first = false;
    }
    if (isSetOffline()) {
      if (!first) sb.append(", ");
      sb.append("offline:");
      sb.append(this.offline);
      first = false;
    }
    if (isSetExpires()) {
      if (!first) sb.append(", ");
      sb.append("expires:");
      sb.append(this.expires);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

}
