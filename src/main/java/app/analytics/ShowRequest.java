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
import thrift.metadata.TypeMetaData;

/**
 * A request from the engine to show a message: where (placement), what (html) and how soon (priority).
 */
public class ShowRequest
    implements com.evernote.thrift.TFieldBase<ShowRequest, ShowRequest.ShowRequestField>, Cloneable, Comparable<ShowRequest> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("ShowRequest");
  private static final com.evernote.thrift.protocol.TField PLACEMENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("placement", TType.I32, (short)1);
  private static final com.evernote.thrift.protocol.TField HTML_FIELD_DESC = new com.evernote.thrift.protocol.TField("html", TType.STRING, (short)2);
  private static final com.evernote.thrift.protocol.TField PRIORITY_FIELD_DESC = new com.evernote.thrift.protocol.TField("priority", TType.I32, (short)3);

  private Placement placement; // optional
  private String html; // optional
  private SyncTiming priority; // optional

  public enum ShowRequestField implements com.evernote.thrift.TFieldIdEnum {
    PLACEMENT((short)1, "placement"),
    HTML((short)2, "html"),
    PRIORITY((short)3, "priority");

    private static final Map<String, ShowRequestField> BY_NAME = new HashMap<String, ShowRequestField>();

    static {
      for (ShowRequestField field : EnumSet.allOf(ShowRequestField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    public static ShowRequestField findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // PLACEMENT
          return PLACEMENT;
        case 2: // HTML
          return HTML;
        case 3: // PRIORITY
          return PRIORITY;
        default:
          return null;
      }
    }

    public static ShowRequestField findByThriftIdOrThrow(int fieldId) {
      ShowRequestField field = findByThriftId(fieldId);
      if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return field;
    }

    public static ShowRequestField findByName(String name) {
      return BY_NAME.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    ShowRequestField(short thriftId, String fieldName) {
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

  public static final Map<ShowRequestField, FieldMetaData> metaDataMap;

  static {
    Map<ShowRequestField, FieldMetaData> tmpMetaDataMap = new EnumMap<ShowRequestField, FieldMetaData>(ShowRequestField.class);
    tmpMetaDataMap.put(ShowRequestField.PLACEMENT, new FieldMetaData("placement", (byte) 2,
        new EnumMetaData((byte) 16, Placement.class)));
    tmpMetaDataMap.put(ShowRequestField.HTML, new FieldMetaData("html", (byte) 2,
        new TypeMetaData(TType.STRING)));
    tmpMetaDataMap.put(ShowRequestField.PRIORITY, new FieldMetaData("priority", (byte) 2,
        new EnumMetaData((byte) 16, SyncTiming.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    FieldMetaData.addStructMetaDataMap(ShowRequest.class, metaDataMap);
  }

  public ShowRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ShowRequest(ShowRequest other) {
    if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
    if (other.isSetHtml()) {
      this.html = other.html;
    }
    if (other.isSetPriority()) {
      this.priority = other.priority;
    }
  }

  public ShowRequest deepCopy() {
    return new ShowRequest(this);
  }

  public void clear() {
    this.placement = null;
    this.html = null;
    this.priority = null;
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

  public String getHtml() {
    return this.html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public void unsetHtml() {
    this.html = null;
  }

  /** Returns true if field html is set (has been assigned a value) and false otherwise */
  public boolean isSetHtml() {
    return this.html != null;
  }

  public void setHtmlIsSet(boolean value) {
    if (!value) {
      this.html = null;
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

  @Override
  public ShowRequestField fieldForId(int fieldId) {
    return ShowRequestField.findByThriftId(fieldId);
  }

  @Override
  public Object getFieldValue(ShowRequestField field) {
    switch (field) {
    case PLACEMENT:
      return getPlacement();
    case HTML:
      return getHtml();
    case PRIORITY:
      return getPriority();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean isSet(ShowRequestField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    case HTML:
      return isSetHtml();
    case PRIORITY:
      return isSetPriority();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public void setFieldValue(ShowRequestField field, Object value) {
    switch (field) {
    case PLACEMENT:
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    case HTML:
      if (value == null) {
        unsetHtml();
      } else {
        setHtml((String)value);
      }
      break;

    case PRIORITY:
      if (value == null) {
        unsetPriority();
      } else {
        setPriority((SyncTiming)value);
      }
      break;

    default:
      break;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ShowRequest))
      return false;
    if (this == obj)
      return true;
    ShowRequest that = (ShowRequest) obj;

    boolean this_present_placement = this.isSetPlacement();
    boolean that_present_placement = that.isSetPlacement();
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (this.placement != that.placement)
        return false;
    }

    boolean this_present_html = this.isSetHtml();
    boolean that_present_html = that.isSetHtml();
    if (this_present_html || that_present_html) {
      if (!(this_present_html && that_present_html))
        return false;
      if (!this.html.equals(that.html))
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

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(ShowRequest other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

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
    lastComparison = Boolean.valueOf(isSetHtml()).compareTo(other.isSetHtml());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetHtml()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.html, other.html);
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
        case 1: // PLACEMENT
          if (field.type == TType.I32) {
            this.placement = Placement.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // HTML
          if (field.type == TType.STRING) {
            this.html = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PRIORITY
          if (field.type == TType.I32) {
            this.priority = SyncTiming.findByValue(iprot.readI32());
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
    if (isSetPlacement()) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      oprot.writeI32(this.placement.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetHtml()) {
      oprot.writeFieldBegin(HTML_FIELD_DESC);
      oprot.writeString(this.html);
      oprot.writeFieldEnd();
    }
    if (isSetPriority()) {
      oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
      oprot.writeI32(this.priority.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ShowRequest(");
    boolean first = true;

    if (isSetPlacement()) {
      if (!first) sb.append(", ");
      sb.append("placement:");
      sb.append(this.placement);
      first = false;
    }
    if (isSetHtml()) {
      if (!first) sb.append(", ");
      sb.append("html:");
      sb.append(this.html);
      first = false;
    }
    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:");
      sb.append(this.priority);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

}
