package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * Optional attributes of a note: capture place and time, source, reminder times, the content
 * class and application data.
 */
public class NoteAttributes implements TBase<NoteAttributes> {
  private static final TStruct STRUCT_DESC = new TStruct("NoteAttributes");
  /**
   * Type codes used here: 4 DOUBLE, 8 I32, 10 I64, 11 STRING, 12 STRUCT, 13 MAP. read() checks
   * incoming fields against these same codes.
   */
  private static final TField SUBJECT_DATE_FIELD_DESC = new TField("subjectDate", TType.I64, (short) 1);
  private static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 2);
  private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 3);
  private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 4);
  private static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRING, (short) 5);
  private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 6);
  private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 7);
  private static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", TType.STRING, (short) 8);
  private static final TField SHARE_DATE_FIELD_DESC = new TField("shareDate", TType.I64, (short) 9);
  private static final TField REMINDER_ORDER_FIELD_DESC = new TField("reminderOrder", TType.I64, (short) 10);
  private static final TField REMINDER_DONE_TIME_FIELD_DESC = new TField("reminderDoneTime", TType.I64, (short) 11);
  private static final TField REMINDER_TIME_FIELD_DESC = new TField("reminderTime", TType.I64, (short) 12);
  private static final TField PLACE_NAME_FIELD_DESC = new TField("placeName", TType.STRING, (short) 13);
  private static final TField CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short) 14);
  private static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 15);
  private static final TField CLASSIFICATIONS_FIELD_DESC = new TField("classifications", TType.MAP, (short) 16);
  private static final TField CREATOR_ID_FIELD_DESC = new TField("creatorId", TType.I32, (short) 17);
  private static final TField LAST_EDITOR_ID_FIELD_DESC = new TField("lastEditorId", TType.I32, (short) 18);
  private static final TField CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC = new TField("conflictSourceNoteGuid", TType.STRING, (short) 19);
  private static final TField NOTE_TITLE_QUALITY_FIELD_DESC = new TField("noteTitleQuality", TType.I32, (short) 20);
  private long subjectDate;
  private double latitude;
  private double longitude;
  private double altitude;
  private String author;
  private String source;
  private String sourceURL;
  private String sourceApplication;
  private long shareDate;
  private long reminderOrder;
  private long reminderDoneTime;
  private long reminderTime;
  private String placeName;
  private String contentClass;
  private ApplicationData applicationData;
  private Map<String,String> classifications;
  private int creatorId;
  private int lastEditorId;
  private String conflictSourceNoteGuid;
  private int noteTitleQuality;
  /**
   * One flag per primitive field, in declaration order: 0 subjectDate, 1 latitude, 2 longitude, 3
   * altitude, 4 shareDate, 5 reminderOrder, 6 reminderDoneTime, 7 reminderTime, 8 creatorId, 9
   * lastEditorId, 10 noteTitleQuality.
   */
  private boolean[] __isset_vector = new boolean[11];

  public NoteAttributes() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public NoteAttributes(NoteAttributes other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.subjectDate = other.subjectDate;
    this.latitude = other.latitude;
    this.longitude = other.longitude;
    this.altitude = other.altitude;
    if (other.isSetAuthor()) {
      this.author = other.author;
    }
    if (other.isSetSource()) {
      this.source = other.source;
    }
    if (other.isSetSourceURL()) {
      this.sourceURL = other.sourceURL;
    }
    if (other.isSetSourceApplication()) {
      this.sourceApplication = other.sourceApplication;
    }
    this.shareDate = other.shareDate;
    this.reminderOrder = other.reminderOrder;
    this.reminderDoneTime = other.reminderDoneTime;
    this.reminderTime = other.reminderTime;
    if (other.isSetPlaceName()) {
      this.placeName = other.placeName;
    }
    if (other.isSetContentClass()) {
      this.contentClass = other.contentClass;
    }
    if (other.isSetApplicationData()) {
      this.applicationData = new ApplicationData(other.applicationData);
    }
    if (other.isSetClassifications()) {
      this.classifications = new HashMap<String,String>(other.classifications);
    }
    this.creatorId = other.creatorId;
    this.lastEditorId = other.lastEditorId;
    if (other.isSetConflictSourceNoteGuid()) {
      this.conflictSourceNoteGuid = other.conflictSourceNoteGuid;
    }
    this.noteTitleQuality = other.noteTitleQuality;
  }

  public boolean isSetSubjectDate() {
    return this.__isset_vector[0];
  }

  public long getSubjectDate() {
    return this.subjectDate;
  }

  public void setSubjectDate(long subjectDate) {
    this.subjectDate = subjectDate;
    setSubjectDateIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setSubjectDateIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetLatitude() {
    return this.__isset_vector[1];
  }

  public double getLatitude() {
    return this.latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
    setLatitudeIsSet(true);
  }

  public void setLatitudeIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetLongitude() {
    return this.__isset_vector[2];
  }

  public double getLongitude() {
    return this.longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
    setLongitudeIsSet(true);
  }

  public void setLongitudeIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetAltitude() {
    return this.__isset_vector[3];
  }

  public double getAltitude() {
    return this.altitude;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
    setAltitudeIsSet(true);
  }

  public void setAltitudeIsSet(boolean set) {
    this.__isset_vector[3] = set;
  }

  public boolean isSetAuthor() {
    return this.author != null;
  }

  public String getAuthor() {
    return this.author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setAuthorIsSet(boolean set) {
    if (!set) {
      this.author = null;
    }
  }

  public boolean isSetSource() {
    return this.source != null;
  }

  public String getSource() {
    return this.source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setSourceIsSet(boolean set) {
    if (!set) {
      this.source = null;
    }
  }

  public boolean isSetSourceURL() {
    return this.sourceURL != null;
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  public void setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
  }

  public void setSourceURLIsSet(boolean set) {
    if (!set) {
      this.sourceURL = null;
    }
  }

  public boolean isSetSourceApplication() {
    return this.sourceApplication != null;
  }

  public String getSourceApplication() {
    return this.sourceApplication;
  }

  public void setSourceApplication(String sourceApplication) {
    this.sourceApplication = sourceApplication;
  }

  public void setSourceApplicationIsSet(boolean set) {
    if (!set) {
      this.sourceApplication = null;
    }
  }

  public boolean isSetShareDate() {
    return this.__isset_vector[4];
  }

  public long getShareDate() {
    return this.shareDate;
  }

  public void setShareDate(long shareDate) {
    this.shareDate = shareDate;
    setShareDateIsSet(true);
  }

  public void setShareDateIsSet(boolean set) {
    this.__isset_vector[4] = set;
  }

  public boolean isSetReminderOrder() {
    return this.__isset_vector[5];
  }

  public long getReminderOrder() {
    return this.reminderOrder;
  }

  public void setReminderOrder(long reminderOrder) {
    this.reminderOrder = reminderOrder;
    setReminderOrderIsSet(true);
  }

  public void setReminderOrderIsSet(boolean set) {
    this.__isset_vector[5] = set;
  }

  public boolean isSetReminderDoneTime() {
    return this.__isset_vector[6];
  }

  public long getReminderDoneTime() {
    return this.reminderDoneTime;
  }

  public void setReminderDoneTime(long reminderDoneTime) {
    this.reminderDoneTime = reminderDoneTime;
    setReminderDoneTimeIsSet(true);
  }

  public void setReminderDoneTimeIsSet(boolean set) {
    this.__isset_vector[6] = set;
  }

  public boolean isSetReminderTime() {
    return this.__isset_vector[7];
  }

  public long getReminderTime() {
    return this.reminderTime;
  }

  public void setReminderTime(long reminderTime) {
    this.reminderTime = reminderTime;
    setReminderTimeIsSet(true);
  }

  public void setReminderTimeIsSet(boolean set) {
    this.__isset_vector[7] = set;
  }

  public boolean isSetPlaceName() {
    return this.placeName != null;
  }

  public String getPlaceName() {
    return this.placeName;
  }

  public void setPlaceName(String placeName) {
    this.placeName = placeName;
  }

  public void setPlaceNameIsSet(boolean set) {
    if (!set) {
      this.placeName = null;
    }
  }

  public boolean isSetContentClass() {
    return this.contentClass != null;
  }

  public String getContentClass() {
    return this.contentClass;
  }

  public void setContentClass(String contentClass) {
    this.contentClass = contentClass;
  }

  public void setContentClassIsSet(boolean set) {
    if (!set) {
      this.contentClass = null;
    }
  }

  public boolean isSetApplicationData() {
    return this.applicationData != null;
  }

  public ApplicationData getApplicationData() {
    return this.applicationData;
  }

  public void setApplicationData(ApplicationData applicationData) {
    this.applicationData = applicationData;
  }

  public void setApplicationDataIsSet(boolean set) {
    if (!set) {
      this.applicationData = null;
    }
  }

  public boolean isSetClassifications() {
    return this.classifications != null;
  }

  public Map<String,String> getClassifications() {
    return this.classifications;
  }

  public void setClassifications(Map<String,String> classifications) {
    this.classifications = classifications;
  }

  public void setClassificationsIsSet(boolean set) {
    if (!set) {
      this.classifications = null;
    }
  }

  public int getClassificationsSize() {
    return (this.classifications == null) ? 0 : this.classifications.size();
  }

  /**
   * Creates the map on first use; a repeated key replaces the earlier value.
   */
  public void putToClassifications(String key, String val) {
    if (this.classifications == null) {
      this.classifications = new HashMap<String,String>();
    }
    this.classifications.put(key, val);
  }

  public boolean isSetCreatorId() {
    return this.__isset_vector[8];
  }

  public int getCreatorId() {
    return this.creatorId;
  }

  public void setCreatorId(int creatorId) {
    this.creatorId = creatorId;
    setCreatorIdIsSet(true);
  }

  public void setCreatorIdIsSet(boolean set) {
    this.__isset_vector[8] = set;
  }

  public boolean isSetLastEditorId() {
    return this.__isset_vector[9];
  }

  public int getLastEditorId() {
    return this.lastEditorId;
  }

  public void setLastEditorId(int lastEditorId) {
    this.lastEditorId = lastEditorId;
    setLastEditorIdIsSet(true);
  }

  public void setLastEditorIdIsSet(boolean set) {
    this.__isset_vector[9] = set;
  }

  public boolean isSetConflictSourceNoteGuid() {
    return this.conflictSourceNoteGuid != null;
  }

  public String getConflictSourceNoteGuid() {
    return this.conflictSourceNoteGuid;
  }

  public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
    this.conflictSourceNoteGuid = conflictSourceNoteGuid;
  }

  public void setConflictSourceNoteGuidIsSet(boolean set) {
    if (!set) {
      this.conflictSourceNoteGuid = null;
    }
  }

  public boolean isSetNoteTitleQuality() {
    return this.__isset_vector[10];
  }

  public int getNoteTitleQuality() {
    return this.noteTitleQuality;
  }

  public void setNoteTitleQuality(int noteTitleQuality) {
    this.noteTitleQuality = noteTitleQuality;
    setNoteTitleQualityIsSet(true);
  }

  public void setNoteTitleQualityIsSet(boolean set) {
    this.__isset_vector[10] = set;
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
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.subjectDate = iprot.readI64();
          setSubjectDateIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.DOUBLE) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.latitude = iprot.readDouble();
          setLatitudeIsSet(true);
          break;
        case 3:
          if (schemeField.type != TType.DOUBLE) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.longitude = iprot.readDouble();
          setLongitudeIsSet(true);
          break;
        case 4:
          if (schemeField.type != TType.DOUBLE) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.altitude = iprot.readDouble();
          setAltitudeIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.author = iprot.readString();
          break;
        case 6:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.source = iprot.readString();
          break;
        case 7:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sourceURL = iprot.readString();
          break;
        case 8:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sourceApplication = iprot.readString();
          break;
        case 9:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.shareDate = iprot.readI64();
          setShareDateIsSet(true);
          break;
        case 10:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.reminderOrder = iprot.readI64();
          setReminderOrderIsSet(true);
          break;
        case 11:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.reminderDoneTime = iprot.readI64();
          setReminderDoneTimeIsSet(true);
          break;
        case 12:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.reminderTime = iprot.readI64();
          setReminderTimeIsSet(true);
          break;
        case 13:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.placeName = iprot.readString();
          break;
        case 14:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.contentClass = iprot.readString();
          break;
        case 15:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.applicationData = new ApplicationData();
          this.applicationData.read(iprot);
          break;
        case 16:
          if (schemeField.type != TType.MAP) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TMap _map = iprot.readMapBegin();
            this.classifications = new HashMap<String,String>(2 * _map.size);
            for (int _i = 0; _i < _map.size; ++_i) {
              String _key;
              String _val;
              _key = iprot.readString();
              _val = iprot.readString();
              this.classifications.put(_key, _val);
            }
            iprot.readMapEnd();
          }
          break;
        case 17:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.creatorId = iprot.readI32();
          setCreatorIdIsSet(true);
          break;
        case 18:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.lastEditorId = iprot.readI32();
          setLastEditorIdIsSet(true);
          break;
        case 19:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.conflictSourceNoteGuid = iprot.readString();
          break;
        case 20:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noteTitleQuality = iprot.readI32();
          setNoteTitleQualityIsSet(true);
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
    if (isSetSubjectDate()) {
      oprot.writeFieldBegin(SUBJECT_DATE_FIELD_DESC);
      oprot.writeI64(this.subjectDate);
      oprot.writeFieldEnd();
    }
    if (isSetLatitude()) {
      oprot.writeFieldBegin(LATITUDE_FIELD_DESC);
      oprot.writeDouble(this.latitude);
      oprot.writeFieldEnd();
    }
    if (isSetLongitude()) {
      oprot.writeFieldBegin(LONGITUDE_FIELD_DESC);
      oprot.writeDouble(this.longitude);
      oprot.writeFieldEnd();
    }
    if (isSetAltitude()) {
      oprot.writeFieldBegin(ALTITUDE_FIELD_DESC);
      oprot.writeDouble(this.altitude);
      oprot.writeFieldEnd();
    }
    if (isSetAuthor()) {
      oprot.writeFieldBegin(AUTHOR_FIELD_DESC);
      oprot.writeString(this.author);
      oprot.writeFieldEnd();
    }
    if (isSetSource()) {
      oprot.writeFieldBegin(SOURCE_FIELD_DESC);
      oprot.writeString(this.source);
      oprot.writeFieldEnd();
    }
    if (isSetSourceURL()) {
      oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
      oprot.writeString(this.sourceURL);
      oprot.writeFieldEnd();
    }
    if (isSetSourceApplication()) {
      oprot.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
      oprot.writeString(this.sourceApplication);
      oprot.writeFieldEnd();
    }
    if (isSetShareDate()) {
      oprot.writeFieldBegin(SHARE_DATE_FIELD_DESC);
      oprot.writeI64(this.shareDate);
      oprot.writeFieldEnd();
    }
    if (isSetReminderOrder()) {
      oprot.writeFieldBegin(REMINDER_ORDER_FIELD_DESC);
      oprot.writeI64(this.reminderOrder);
      oprot.writeFieldEnd();
    }
    if (isSetReminderDoneTime()) {
      oprot.writeFieldBegin(REMINDER_DONE_TIME_FIELD_DESC);
      oprot.writeI64(this.reminderDoneTime);
      oprot.writeFieldEnd();
    }
    if (isSetReminderTime()) {
      oprot.writeFieldBegin(REMINDER_TIME_FIELD_DESC);
      oprot.writeI64(this.reminderTime);
      oprot.writeFieldEnd();
    }
    if (isSetPlaceName()) {
      oprot.writeFieldBegin(PLACE_NAME_FIELD_DESC);
      oprot.writeString(this.placeName);
      oprot.writeFieldEnd();
    }
    if (isSetContentClass()) {
      oprot.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
      oprot.writeString(this.contentClass);
      oprot.writeFieldEnd();
    }
    if (isSetApplicationData()) {
      oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
      this.applicationData.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetClassifications()) {
      oprot.writeFieldBegin(CLASSIFICATIONS_FIELD_DESC);
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.classifications.size()));
      for (Map.Entry<String,String> _iter : this.classifications.entrySet()) {
        oprot.writeString(_iter.getKey());
        oprot.writeString(_iter.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    if (isSetCreatorId()) {
      oprot.writeFieldBegin(CREATOR_ID_FIELD_DESC);
      oprot.writeI32(this.creatorId);
      oprot.writeFieldEnd();
    }
    if (isSetLastEditorId()) {
      oprot.writeFieldBegin(LAST_EDITOR_ID_FIELD_DESC);
      oprot.writeI32(this.lastEditorId);
      oprot.writeFieldEnd();
    }
    if (isSetConflictSourceNoteGuid()) {
      oprot.writeFieldBegin(CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.conflictSourceNoteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetNoteTitleQuality()) {
      oprot.writeFieldBegin(NOTE_TITLE_QUALITY_FIELD_DESC);
      oprot.writeI32(this.noteTitleQuality);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof NoteAttributes)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    NoteAttributes other = (NoteAttributes) that;
    boolean thisHasSubjectDate = isSetSubjectDate();
    boolean thatHasSubjectDate = other.isSetSubjectDate();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasSubjectDate || thatHasSubjectDate) {
      if (!thisHasSubjectDate || !thatHasSubjectDate || this.subjectDate != other.subjectDate) {
        return false;
      }
    }
    boolean thisHasLatitude = isSetLatitude();
    boolean thatHasLatitude = other.isSetLatitude();
    if (thisHasLatitude || thatHasLatitude) {
      if (!thisHasLatitude || !thatHasLatitude || this.latitude != other.latitude) {
        return false;
      }
    }
    boolean thisHasLongitude = isSetLongitude();
    boolean thatHasLongitude = other.isSetLongitude();
    if (thisHasLongitude || thatHasLongitude) {
      if (!thisHasLongitude || !thatHasLongitude || this.longitude != other.longitude) {
        return false;
      }
    }
    boolean thisHasAltitude = isSetAltitude();
    boolean thatHasAltitude = other.isSetAltitude();
    if (thisHasAltitude || thatHasAltitude) {
      if (!thisHasAltitude || !thatHasAltitude || this.altitude != other.altitude) {
        return false;
      }
    }
    boolean thisHasAuthor = isSetAuthor();
    boolean thatHasAuthor = other.isSetAuthor();
    if (thisHasAuthor || thatHasAuthor) {
      if (!thisHasAuthor || !thatHasAuthor || !this.author.equals(other.author)) {
        return false;
      }
    }
    boolean thisHasSource = isSetSource();
    boolean thatHasSource = other.isSetSource();
    if (thisHasSource || thatHasSource) {
      if (!thisHasSource || !thatHasSource || !this.source.equals(other.source)) {
        return false;
      }
    }
    boolean thisHasSourceURL = isSetSourceURL();
    boolean thatHasSourceURL = other.isSetSourceURL();
    if (thisHasSourceURL || thatHasSourceURL) {
      if (!thisHasSourceURL || !thatHasSourceURL || !this.sourceURL.equals(other.sourceURL)) {
        return false;
      }
    }
    boolean thisHasSourceApplication = isSetSourceApplication();
    boolean thatHasSourceApplication = other.isSetSourceApplication();
    if (thisHasSourceApplication || thatHasSourceApplication) {
      if (!thisHasSourceApplication || !thatHasSourceApplication || !this.sourceApplication.equals(other.sourceApplication)) {
        return false;
      }
    }
    boolean thisHasShareDate = isSetShareDate();
    boolean thatHasShareDate = other.isSetShareDate();
    if (thisHasShareDate || thatHasShareDate) {
      if (!thisHasShareDate || !thatHasShareDate || this.shareDate != other.shareDate) {
        return false;
      }
    }
    boolean thisHasReminderOrder = isSetReminderOrder();
    boolean thatHasReminderOrder = other.isSetReminderOrder();
    if (thisHasReminderOrder || thatHasReminderOrder) {
      if (!thisHasReminderOrder || !thatHasReminderOrder || this.reminderOrder != other.reminderOrder) {
        return false;
      }
    }
    boolean thisHasReminderDoneTime = isSetReminderDoneTime();
    boolean thatHasReminderDoneTime = other.isSetReminderDoneTime();
    if (thisHasReminderDoneTime || thatHasReminderDoneTime) {
      if (!thisHasReminderDoneTime || !thatHasReminderDoneTime || this.reminderDoneTime != other.reminderDoneTime) {
        return false;
      }
    }
    boolean thisHasReminderTime = isSetReminderTime();
    boolean thatHasReminderTime = other.isSetReminderTime();
    if (thisHasReminderTime || thatHasReminderTime) {
      if (!thisHasReminderTime || !thatHasReminderTime || this.reminderTime != other.reminderTime) {
        return false;
      }
    }
    boolean thisHasPlaceName = isSetPlaceName();
    boolean thatHasPlaceName = other.isSetPlaceName();
    if (thisHasPlaceName || thatHasPlaceName) {
      if (!thisHasPlaceName || !thatHasPlaceName || !this.placeName.equals(other.placeName)) {
        return false;
      }
    }
    boolean thisHasContentClass = isSetContentClass();
    boolean thatHasContentClass = other.isSetContentClass();
    if (thisHasContentClass || thatHasContentClass) {
      if (!thisHasContentClass || !thatHasContentClass || !this.contentClass.equals(other.contentClass)) {
        return false;
      }
    }
    boolean thisHasApplicationData = isSetApplicationData();
    boolean thatHasApplicationData = other.isSetApplicationData();
    if (thisHasApplicationData || thatHasApplicationData) {
      if (!thisHasApplicationData || !thatHasApplicationData || !this.applicationData.equals(other.applicationData)) {
        return false;
      }
    }
    boolean thisHasClassifications = isSetClassifications();
    boolean thatHasClassifications = other.isSetClassifications();
    if (thisHasClassifications || thatHasClassifications) {
      if (!thisHasClassifications || !thatHasClassifications || !this.classifications.equals(other.classifications)) {
        return false;
      }
    }
    boolean thisHasCreatorId = isSetCreatorId();
    boolean thatHasCreatorId = other.isSetCreatorId();
    if (thisHasCreatorId || thatHasCreatorId) {
      if (!thisHasCreatorId || !thatHasCreatorId || this.creatorId != other.creatorId) {
        return false;
      }
    }
    boolean thisHasLastEditorId = isSetLastEditorId();
    boolean thatHasLastEditorId = other.isSetLastEditorId();
    if (thisHasLastEditorId || thatHasLastEditorId) {
      if (!thisHasLastEditorId || !thatHasLastEditorId || this.lastEditorId != other.lastEditorId) {
        return false;
      }
    }
    boolean thisHasConflictSourceNoteGuid = isSetConflictSourceNoteGuid();
    boolean thatHasConflictSourceNoteGuid = other.isSetConflictSourceNoteGuid();
    if (thisHasConflictSourceNoteGuid || thatHasConflictSourceNoteGuid) {
      if (!thisHasConflictSourceNoteGuid || !thatHasConflictSourceNoteGuid || !this.conflictSourceNoteGuid.equals(other.conflictSourceNoteGuid)) {
        return false;
      }
    }
    boolean thisHasNoteTitleQuality = isSetNoteTitleQuality();
    boolean thatHasNoteTitleQuality = other.isSetNoteTitleQuality();
    if (thisHasNoteTitleQuality || thatHasNoteTitleQuality) {
      if (!thisHasNoteTitleQuality || !thatHasNoteTitleQuality || this.noteTitleQuality != other.noteTitleQuality) {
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
