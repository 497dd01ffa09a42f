package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A file attached to a note: its body (data), its MIME type and image size, the recognition
 * index and an alternate form of the body.
 */
public class Resource2 implements TBase<Resource2> {
  private static final TStruct STRUCT_DESC = new TStruct("Resource2");
  /**
   * Type codes used here: 6 I16, 8 I32, 11 STRING, 12 STRUCT. read() checks incoming fields against
   * these same codes.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
  private static final TField DATA_FIELD_DESC = new TField("data", TType.STRUCT, (short) 3);
  private static final TField MIME_FIELD_DESC = new TField("mime", TType.STRING, (short) 4);
  private static final TField WIDTH_FIELD_DESC = new TField("width", TType.I16, (short) 5);
  private static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I16, (short) 6);
  private static final TField RECOGNITION_FIELD_DESC = new TField("recognition", TType.STRUCT, (short) 7);
  private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 8);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 9);
  private static final TField ALTERNATE_DATA_FIELD_DESC = new TField("alternateData", TType.STRUCT, (short) 10);
  private static final TField DURATION_FIELD_DESC = new TField("duration", TType.I16, (short) 11);
  private String guid;
  private String noteGuid;
  private LogFile data;
  private String mime;
  private short width;
  private short height;
  private LogFile recognition;
  private ResourceAttributes attributes;
  private int updateSequenceNum;
  private LogFile alternateData;
  private short duration;
  /**
   * One flag per primitive field, in declaration order: 0 width, 1 height, 2 updateSequenceNum, 3 duration.
   */
  private boolean[] __isset_vector = new boolean[4];

  public Resource2() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public Resource2(Resource2 other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetNoteGuid()) {
      this.noteGuid = other.noteGuid;
    }
    if (other.isSetData()) {
      this.data = new LogFile(other.data);
    }
    if (other.isSetMime()) {
      this.mime = other.mime;
    }
    this.width = other.width;
    this.height = other.height;
    this.duration = other.duration;
    if (other.isSetRecognition()) {
      this.recognition = new LogFile(other.recognition);
    }
    if (other.isSetAttributes()) {
      this.attributes = new ResourceAttributes(other.attributes);
    }
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetAlternateData()) {
      this.alternateData = new LogFile(other.alternateData);
    }
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setGuidIsSet(boolean set) {
    if (!set) {
      this.guid = null;
    }
  }

  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  public void setNoteGuidIsSet(boolean set) {
    if (!set) {
      this.noteGuid = null;
    }
  }

  public boolean isSetData() {
    return this.data != null;
  }

  public LogFile getData() {
    return this.data;
  }

  public void setData(LogFile data) {
    this.data = data;
  }

  public void setDataIsSet(boolean set) {
    if (!set) {
      this.data = null;
    }
  }

  public boolean isSetMime() {
    return this.mime != null;
  }

  public String getMime() {
    return this.mime;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  public void setMimeIsSet(boolean set) {
    if (!set) {
      this.mime = null;
    }
  }

  public boolean isSetWidth() {
    return this.__isset_vector[0];
  }

  public short getWidth() {
    return this.width;
  }

  public void setWidth(short width) {
    this.width = width;
    setWidthIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setWidthIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetHeight() {
    return this.__isset_vector[1];
  }

  public short getHeight() {
    return this.height;
  }

  public void setHeight(short height) {
    this.height = height;
    setHeightIsSet(true);
  }

  public void setHeightIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetDuration() {
    return this.__isset_vector[3];
  }

  public short getDuration() {
    return this.duration;
  }

  public void setDuration(short duration) {
    this.duration = duration;
    setDurationIsSet(true);
  }

  public void setDurationIsSet(boolean set) {
    this.__isset_vector[3] = set;
  }

  public boolean isSetRecognition() {
    return this.recognition != null;
  }

  public LogFile getRecognition() {
    return this.recognition;
  }

  public void setRecognition(LogFile recognition) {
    this.recognition = recognition;
  }

  public void setRecognitionIsSet(boolean set) {
    if (!set) {
      this.recognition = null;
    }
  }

  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public ResourceAttributes getAttributes() {
    return this.attributes;
  }

  public void setAttributes(ResourceAttributes attributes) {
    this.attributes = attributes;
  }

  public void setAttributesIsSet(boolean set) {
    if (!set) {
      this.attributes = null;
    }
  }

  public boolean isSetUpdateSequenceNum() {
    return this.__isset_vector[2];
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  public void setUpdateSequenceNumIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetAlternateData() {
    return this.alternateData != null;
  }

  public LogFile getAlternateData() {
    return this.alternateData;
  }

  public void setAlternateData(LogFile alternateData) {
    this.alternateData = alternateData;
  }

  public void setAlternateDataIsSet(boolean set) {
    if (!set) {
      this.alternateData = null;
    }
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      // Type 0 is the STOP marker written by writeFieldStop(), so it ends the struct.
      if (schemeField.type == TType.STOP) {
        iprot.readStructEnd();
        return;
      }
      switch (schemeField.id) {
        case 1:
          // If a known id arrives with an unexpected type, its payload is skipped. The field then
          // stays as it was rather than failing the read.
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.guid = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noteGuid = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.data = new LogFile();
          this.data.read(iprot);
          break;
        case 4:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.mime = iprot.readString();
          break;
        case 5:
          if (schemeField.type != TType.I16) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.width = iprot.readI16();
          setWidthIsSet(true);
          break;
        case 6:
          if (schemeField.type != TType.I16) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.height = iprot.readI16();
          setHeightIsSet(true);
          break;
        case 7:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recognition = new LogFile();
          this.recognition.read(iprot);
          break;
        case 8:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.attributes = new ResourceAttributes();
          this.attributes.read(iprot);
          break;
        case 9:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
          break;
        case 10:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.alternateData = new LogFile();
          this.alternateData.read(iprot);
          break;
        case 11:
          if (schemeField.type != TType.I16) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.duration = iprot.readI16();
          setDurationIsSet(true);
          break;
        default:
          // Unknown ids are skipped so that input carrying newer fields can still be read.
          TProtocolUtil.skip(iprot, schemeField.type);
          break;
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetData()) {
      oprot.writeFieldBegin(DATA_FIELD_DESC);
      this.data.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetMime()) {
      oprot.writeFieldBegin(MIME_FIELD_DESC);
      oprot.writeString(this.mime);
      oprot.writeFieldEnd();
    }
    if (isSetWidth()) {
      oprot.writeFieldBegin(WIDTH_FIELD_DESC);
      oprot.writeI16(this.width);
      oprot.writeFieldEnd();
    }
    if (isSetHeight()) {
      oprot.writeFieldBegin(HEIGHT_FIELD_DESC);
      oprot.writeI16(this.height);
      oprot.writeFieldEnd();
    }
    if (isSetRecognition()) {
      oprot.writeFieldBegin(RECOGNITION_FIELD_DESC);
      this.recognition.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetAlternateData()) {
      oprot.writeFieldBegin(ALTERNATE_DATA_FIELD_DESC);
      this.alternateData.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetDuration()) {
      oprot.writeFieldBegin(DURATION_FIELD_DESC);
      oprot.writeI16(this.duration);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof Resource2)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Resource2 other = (Resource2) that;
    boolean thisHasGuid = isSetGuid();
    boolean thatHasGuid = other.isSetGuid();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasGuid || thatHasGuid) {
      if (!thisHasGuid || !thatHasGuid || !this.guid.equals(other.guid)) {
        return false;
      }
    }
    boolean thisHasNoteGuid = isSetNoteGuid();
    boolean thatHasNoteGuid = other.isSetNoteGuid();
    if (thisHasNoteGuid || thatHasNoteGuid) {
      if (!thisHasNoteGuid || !thatHasNoteGuid || !this.noteGuid.equals(other.noteGuid)) {
        return false;
      }
    }
    boolean thisHasData = isSetData();
    boolean thatHasData = other.isSetData();
    if (thisHasData || thatHasData) {
      if (!thisHasData || !thatHasData || !this.data.equals(other.data)) {
        return false;
      }
    }
    boolean thisHasMime = isSetMime();
    boolean thatHasMime = other.isSetMime();
    if (thisHasMime || thatHasMime) {
      if (!thisHasMime || !thatHasMime || !this.mime.equals(other.mime)) {
        return false;
      }
    }
    boolean thisHasWidth = isSetWidth();
    boolean thatHasWidth = other.isSetWidth();
    if (thisHasWidth || thatHasWidth) {
      if (!thisHasWidth || !thatHasWidth || this.width != other.width) {
        return false;
      }
    }
    boolean thisHasHeight = isSetHeight();
    boolean thatHasHeight = other.isSetHeight();
    if (thisHasHeight || thatHasHeight) {
      if (!thisHasHeight || !thatHasHeight || this.height != other.height) {
        return false;
      }
    }
    boolean thisHasRecognition = isSetRecognition();
    boolean thatHasRecognition = other.isSetRecognition();
    if (thisHasRecognition || thatHasRecognition) {
      if (!thisHasRecognition || !thatHasRecognition || !this.recognition.equals(other.recognition)) {
        return false;
      }
    }
    boolean thisHasAttributes = isSetAttributes();
    boolean thatHasAttributes = other.isSetAttributes();
    if (thisHasAttributes || thatHasAttributes) {
      if (!thisHasAttributes || !thatHasAttributes || !this.attributes.equals(other.attributes)) {
        return false;
      }
    }
    boolean thisHasUpdateSequenceNum = isSetUpdateSequenceNum();
    boolean thatHasUpdateSequenceNum = other.isSetUpdateSequenceNum();
    if (thisHasUpdateSequenceNum || thatHasUpdateSequenceNum) {
      if (!thisHasUpdateSequenceNum || !thatHasUpdateSequenceNum || this.updateSequenceNum != other.updateSequenceNum) {
        return false;
      }
    }
    boolean thisHasAlternateData = isSetAlternateData();
    boolean thatHasAlternateData = other.isSetAlternateData();
    if (thisHasAlternateData || thatHasAlternateData) {
      if (!thisHasAlternateData || !thatHasAlternateData || !this.alternateData.equals(other.alternateData)) {
        return false;
      }
    }
    boolean thisHasDuration = isSetDuration();
    boolean thatHasDuration = other.isSetDuration();
    if (thisHasDuration || thatHasDuration) {
      if (!thisHasDuration || !thatHasDuration || this.duration != other.duration) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
