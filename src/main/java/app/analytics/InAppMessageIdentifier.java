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

/**
 * Names a message the client already holds, by its key, so the server does not send it again.
 */
public class InAppMessageIdentifier
    implements com.evernote.thrift.TFieldBase<InAppMessageIdentifier, InAppMessageIdentifier.InAppMessageIdentifierField>, Cloneable, Comparable<InAppMessageIdentifier> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("InAppMessageIdentifier");
  private static final com.evernote.thrift.protocol.TField KEY_FIELD_DESC = new com.evernote.thrift.protocol.TField("key", TType.STRING, (short)1);

  private String key; // optional

  public enum InAppMessageIdentifierField implements com.evernote.thrift.TFieldIdEnum {
    KEY((short)1, "key");

    private static final Map<String, InAppMessageIdentifierField> BY_NAME = new HashMap<String, InAppMessageIdentifierField>();

    static {
      for (InAppMessageIdentifierField field : EnumSet.allOf(InAppMessageIdentifierField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    public static InAppMessageIdentifierField findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // KEY
          return KEY;
        default:
          return null;
      }
    }

    public static InAppMessageIdentifierField findByThriftIdOrThrow(int fieldId) {
      InAppMessageIdentifierField field = findByThriftId(fieldId);
      if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return field;
    }

    public static InAppMessageIdentifierField findByName(String name) {
      return BY_NAME.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    InAppMessageIdentifierField(short thriftId, String fieldName) {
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

  public static final Map<InAppMessageIdentifierField, FieldMetaData> metaDataMap;

  static {
    Map<InAppMessageIdentifierField, FieldMetaData> tmpMetaDataMap = new EnumMap<InAppMessageIdentifierField, FieldMetaData>(InAppMessageIdentifierField.class);
    tmpMetaDataMap.put(InAppMessageIdentifierField.KEY, new FieldMetaData("key", (byte) 2,
        new TypeMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    FieldMetaData.addStructMetaDataMap(InAppMessageIdentifier.class, metaDataMap);
  }

  public InAppMessageIdentifier() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InAppMessageIdentifier(InAppMessageIdentifier other) {
    if (other.isSetKey()) {
      this.key = other.key;
    }
  }

  public InAppMessageIdentifier deepCopy() {
    return new InAppMessageIdentifier(this);
  }

  public void clear() {
    this.key = null;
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

  @Override
  public InAppMessageIdentifierField fieldForId(int fieldId) {
    return InAppMessageIdentifierField.findByThriftId(fieldId);
  }

  @Override
  public Object getFieldValue(InAppMessageIdentifierField field) {
    switch (field) {
    case KEY:
      return getKey();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean isSet(InAppMessageIdentifierField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case KEY:
      return isSetKey();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public void setFieldValue(InAppMessageIdentifierField field, Object value) {
    switch (field) {
    case KEY:
      if (value == null) {
        unsetKey();
      } else {
        setKey((String)value);
      }
      break;

    default:
      break;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof InAppMessageIdentifier))
      return false;
    if (this == obj)
      return true;
    InAppMessageIdentifier that = (InAppMessageIdentifier) obj;

    boolean this_present_key = this.isSetKey();
    boolean that_present_key = that.isSetKey();
    if (this_present_key || that_present_key) {
      if (!(this_present_key && that_present_key))
        return false;
      if (!this.key.equals(that.key))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(InAppMessageIdentifier other) {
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
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("InAppMessageIdentifier(");
    boolean first = true;

    if (isSetKey()) {
      if (!first) sb.append(", ");
      sb.append("key:");
      sb.append(this.key);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

}
