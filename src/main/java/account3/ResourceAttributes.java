package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Optional attributes of a resource: where it came from, when and where it was captured, its
 * file name and whether it is shown as an attachment.
 */
public class ResourceAttributes implements TBase<ResourceAttributes> {
  private static final TStruct STRUCT_DESC = new TStruct("ResourceAttributes");
  /**
   * Type codes used here: 2 BOOL, 4 DOUBLE, 10 I64, 11 STRING, 12 STRUCT. read() checks incoming
   * fields against these same codes.
   */
  private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 1);
  private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short) 2);
  private static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 3);
  private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 4);
  private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 5);
  private static final TField CAMERA_MAKE_FIELD_DESC = new TField("cameraMake", TType.STRING, (short) 6);
  private static final TField CAMERA_MODEL_FIELD_DESC = new TField("cameraModel", TType.STRING, (short) 7);
  private static final TField FILE_NAME_FIELD_DESC = new TField("fileName", TType.STRING, (short) 8);
  private static final TField ATTACHMENT_FIELD_DESC = new TField("attachment", TType.BOOL, (short) 9);
  private static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 10);
  private static final TField RECO_TYPE_FIELD_DESC = new TField("recoType", TType.STRING, (short) 11);
  private String sourceURL;
  private long timestamp;
  private double latitude;
  private double longitude;
  private double altitude;
  private String cameraMake;
  private String cameraModel;
  private String recoType;
  private String fileName;
  private boolean attachment;
  private ApplicationData applicationData;
  /**
   * One flag per primitive field, in declaration order: 0 timestamp, 1 latitude, 2 longitude, 3
   * altitude, 4 attachment.
   */
  private boolean[] __isset_vector = new boolean[5];

  public ResourceAttributes() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public ResourceAttributes(ResourceAttributes other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetSourceURL()) {
      this.sourceURL = other.sourceURL;
    }
    this.timestamp = other.timestamp;
    this.latitude = other.latitude;
    this.longitude = other.longitude;
    this.altitude = other.altitude;
    if (other.isSetCameraMake()) {
      this.cameraMake = other.cameraMake;
    }
    if (other.isSetCameraModel()) {
      this.cameraModel = other.cameraModel;
    }
    if (other.isSetRecoType()) {
      this.recoType = other.recoType;
    }
    if (other.isSetFileName()) {
      this.fileName = other.fileName;
    }
    this.attachment = other.attachment;
    if (other.isSetApplicationData()) {
      this.applicationData = new ApplicationData(other.applicationData);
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

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setSourceURLIsSet(boolean set) {
    if (!set) {
      this.sourceURL = null;
    }
  }

  public boolean isSetTimestamp() {
    return this.__isset_vector[0];
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    setTimestampIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setTimestampIsSet(boolean set) {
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

  public boolean isSetCameraMake() {
    return this.cameraMake != null;
  }

  public String getCameraMake() {
    return this.cameraMake;
  }

  public void setCameraMake(String cameraMake) {
    this.cameraMake = cameraMake;
  }

  public void setCameraMakeIsSet(boolean set) {
    if (!set) {
      this.cameraMake = null;
    }
  }

  public boolean isSetCameraModel() {
    return this.cameraModel != null;
  }

  public String getCameraModel() {
    return this.cameraModel;
  }

  public void setCameraModel(String cameraModel) {
    this.cameraModel = cameraModel;
  }

  public void setCameraModelIsSet(boolean set) {
    if (!set) {
      this.cameraModel = null;
    }
  }

  public boolean isSetRecoType() {
    return this.recoType != null;
  }

  public String getRecoType() {
    return this.recoType;
  }

  public void setRecoType(String recoType) {
    this.recoType = recoType;
  }

  public boolean isSetFileName() {
    return this.fileName != null;
  }

  public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileNameIsSet(boolean set) {
    if (!set) {
      this.fileName = null;
    }
  }

  public boolean isSetAttachment() {
    return this.__isset_vector[4];
  }

  public boolean isAttachment() {
    return this.attachment;
  }

  public void setAttachment(boolean attachment) {
    this.attachment = attachment;
    setAttachmentIsSet(true);
  }

  public void setAttachmentIsSet(boolean set) {
    this.__isset_vector[4] = set;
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
          this.sourceURL = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.timestamp = iprot.readI64();
          setTimestampIsSet(true);
          break;
        case 3:
          if (schemeField.type != TType.DOUBLE) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.latitude = iprot.readDouble();
          setLatitudeIsSet(true);
          break;
        case 4:
          if (schemeField.type != TType.DOUBLE) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.longitude = iprot.readDouble();
          setLongitudeIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.DOUBLE) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.altitude = iprot.readDouble();
          setAltitudeIsSet(true);
          break;
        case 6:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.cameraMake = iprot.readString();
          break;
        case 7:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.cameraModel = iprot.readString();
          break;
        case 8:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.fileName = iprot.readString();
          break;
        case 9:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.attachment = iprot.readBool();
          setAttachmentIsSet(true);
          break;
        case 10:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.applicationData = new ApplicationData();
          this.applicationData.read(iprot);
          break;
        case 11:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recoType = iprot.readString();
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
    if (isSetSourceURL()) {
      oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
      oprot.writeString(this.sourceURL);
      oprot.writeFieldEnd();
    }
    if (isSetTimestamp()) {
      oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
      oprot.writeI64(this.timestamp);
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
    if (isSetCameraMake()) {
      oprot.writeFieldBegin(CAMERA_MAKE_FIELD_DESC);
      oprot.writeString(this.cameraMake);
      oprot.writeFieldEnd();
    }
    if (isSetCameraModel()) {
      oprot.writeFieldBegin(CAMERA_MODEL_FIELD_DESC);
      oprot.writeString(this.cameraModel);
      oprot.writeFieldEnd();
    }
    if (isSetRecoType()) {
      oprot.writeFieldBegin(RECO_TYPE_FIELD_DESC);
      oprot.writeString(this.recoType);
      oprot.writeFieldEnd();
    }
    if (isSetFileName()) {
      oprot.writeFieldBegin(FILE_NAME_FIELD_DESC);
      oprot.writeString(this.fileName);
      oprot.writeFieldEnd();
    }
    if (isSetAttachment()) {
      oprot.writeFieldBegin(ATTACHMENT_FIELD_DESC);
      oprot.writeBool(this.attachment);
      oprot.writeFieldEnd();
    }
    if (isSetApplicationData()) {
      oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
      this.applicationData.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof ResourceAttributes)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    ResourceAttributes other = (ResourceAttributes) that;
    boolean thisHasSourceURL = isSetSourceURL();
    boolean thatHasSourceURL = other.isSetSourceURL();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasSourceURL || thatHasSourceURL) {
      if (!thisHasSourceURL || !thatHasSourceURL || !this.sourceURL.equals(other.sourceURL)) {
        return false;
      }
    }
    boolean thisHasTimestamp = isSetTimestamp();
    boolean thatHasTimestamp = other.isSetTimestamp();
    if (thisHasTimestamp || thatHasTimestamp) {
      if (!thisHasTimestamp || !thatHasTimestamp || this.timestamp != other.timestamp) {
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
    boolean thisHasCameraMake = isSetCameraMake();
    boolean thatHasCameraMake = other.isSetCameraMake();
    if (thisHasCameraMake || thatHasCameraMake) {
      if (!thisHasCameraMake || !thatHasCameraMake || !this.cameraMake.equals(other.cameraMake)) {
        return false;
      }
    }
    boolean thisHasCameraModel = isSetCameraModel();
    boolean thatHasCameraModel = other.isSetCameraModel();
    if (thisHasCameraModel || thatHasCameraModel) {
      if (!thisHasCameraModel || !thatHasCameraModel || !this.cameraModel.equals(other.cameraModel)) {
        return false;
      }
    }
    boolean thisHasRecoType = isSetRecoType();
    boolean thatHasRecoType = other.isSetRecoType();
    if (thisHasRecoType || thatHasRecoType) {
      if (!thisHasRecoType || !thatHasRecoType || !this.recoType.equals(other.recoType)) {
        return false;
      }
    }
    boolean thisHasFileName = isSetFileName();
    boolean thatHasFileName = other.isSetFileName();
    if (thisHasFileName || thatHasFileName) {
      if (!thisHasFileName || !thatHasFileName || !this.fileName.equals(other.fileName)) {
        return false;
      }
    }
    boolean thisHasAttachment = isSetAttachment();
    boolean thatHasAttachment = other.isSetAttachment();
    if (thisHasAttachment || thatHasAttachment) {
      if (!thisHasAttachment || !thatHasAttachment || this.attachment != other.attachment) {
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
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
