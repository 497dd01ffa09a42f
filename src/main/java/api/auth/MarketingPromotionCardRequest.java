/*
 * Holds the parameters of a marketing promotion card request and moves them to and from a Thrift
 * protocol. read walks the incoming field stream by id into the seven fields. write emits the
 * non-null fields in id order 1 to 7. validate runs at the end of read and at the start of write,
 * and its only rule is that authToken must be non-null. A field counts as set exactly when it is
 * non-null, and the getters, setters, isSet and setIsSet methods all act on that single null
 * state, which equals also compares.
 */
package api.auth;

import account3.IdentityType;
import account3.LocationConfigType;
import account3.LocationType;
import com.evernote.thrift.protocol.TType;

public class MarketingPromotionCardRequest implements com.evernote.thrift.TBase<MarketingPromotionCardRequest> {
  /**
   * The only required field: validate rejects the struct, on both read and write, while this is
   * null.
   */
  private String authToken;
  /**
   * Optional, like the other five fields below; null means absent, and write leaves the field out
   * of the stream.
   */
  private String deviceIdentifier;
  private String userAgent;
  private String version;
  /**
   * Enum fields travel as i32 numbers: write sends getValue(), and read maps the number back
   * through findByValue.
   */
  private IdentityType appType;
  private LocationType locationType;
  private LocationConfigType locationConfigType;

  /**
   * Name passed to writeStructBegin; read ignores whatever struct name readStructBegin returns.
   */
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("MarketingPromotionCardRequest");
  /**
   * Field ids 1 to 7 are what read's case labels match, so an id changed in these descriptors
   * alone would make read skip that field.
   */
  private static final com.evernote.thrift.protocol.TField AUTH_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authToken", TType.STRING, (short)1);
  private static final com.evernote.thrift.protocol.TField DEVICE_IDENTIFIER_FIELD_DESC = new com.evernote.thrift.protocol.TField("deviceIdentifier", TType.STRING, (short)2);
  private static final com.evernote.thrift.protocol.TField USER_AGENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("userAgent", TType.STRING, (short)3);
  private static final com.evernote.thrift.protocol.TField VERSION_FIELD_DESC = new com.evernote.thrift.protocol.TField("version", TType.STRING, (short)4);
  private static final com.evernote.thrift.protocol.TField APP_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("appType", TType.I32, (short)5);
  private static final com.evernote.thrift.protocol.TField LOCATION_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("locationType", TType.I32, (short)6);
  private static final com.evernote.thrift.protocol.TField LOCATION_CONFIG_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("locationConfigType", TType.I32, (short)7);

  /**
   * Leaves every field null, so the object fails validate until authToken is given a non-null
   * value.
   */
  public MarketingPromotionCardRequest() {
  }

  /**
   * Sets only the required field; passing null still leaves validate failing.
   */
  public MarketingPromotionCardRequest(
    String authToken)
  {
    this();
    this.authToken = authToken;
  }

  public String getAuthToken() {
    return this.authToken;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  /** Returns true if field authToken is set (has been assigned a value) and false otherwise */
  public boolean isSetAuthToken() {
    // Set and non-null are the same thing here, so an empty string counts as set.
    return this.authToken != null;
  }

  /**
   * Only false has an effect, clearing the field to null; true changes nothing, because a field
   * becomes set only when a non-null value is assigned.
   */
  public void setAuthTokenIsSet(boolean value) {
    if (!value) {
      this.authToken = null;
    }
  }

  public String getDeviceIdentifier() {
    return this.deviceIdentifier;
  }

  public void setDeviceIdentifier(String deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
  }

  /** Returns true if field deviceIdentifier is set (has been assigned a value) and false otherwise */
  public boolean isSetDeviceIdentifier() {
    return this.deviceIdentifier != null;
  }

  public void setDeviceIdentifierIsSet(boolean value) {
    if (!value) {
      this.deviceIdentifier = null;
    }
  }

  public String getUserAgent() {
    return this.userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  /** Returns true if field userAgent is set (has been assigned a value) and false otherwise */
  public boolean isSetUserAgent() {
    return this.userAgent != null;
  }

  public void setUserAgentIsSet(boolean value) {
    if (!value) {
      this.userAgent = null;
    }
  }

  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  public void setVersionIsSet(boolean value) {
    if (!value) {
      this.version = null;
    }
  }

  /**
   * 
   * @see IdentityType
   */
  public IdentityType getAppType() {
    return this.appType;
  }

  /**
   * 
   * @see IdentityType
   */
  public void setAppType(IdentityType appType) {
    this.appType = appType;
  }

  /** Returns true if field appType is set (has been assigned a value) and false otherwise */
  public boolean isSetAppType() {
    return this.appType != null;
  }

  public void setAppTypeIsSet(boolean value) {
    // Same clear-only behavior as setAuthTokenIsSet; passing true cannot restore a cleared value.
    if (!value) {
      this.appType = null;
    }
  }

  /**
   * 
   * @see LocationType
   */
  public LocationType getLocationType() {
    return this.locationType;
  }

  /**
   * 
   * @see LocationType
   */
  public void setLocationType(LocationType locationType) {
    this.locationType = locationType;
  }

  /** Returns true if field locationType is set (has been assigned a value) and false otherwise */
  public boolean isSetLocationType() {
    return this.locationType != null;
  }

  public void setLocationTypeIsSet(boolean value) {
    if (!value) {
      this.locationType = null;
    }
  }

  /**
   * 
   * @see LocationConfigType
   */
  public LocationConfigType getLocationConfigType() {
    return this.locationConfigType;
  }

  /**
   * 
   * @see LocationConfigType
   */
  public void setLocationConfigType(LocationConfigType locationConfigType) {
    this.locationConfigType = locationConfigType;
  }

  /** Returns true if field locationConfigType is set (has been assigned a value) and false otherwise */
  public boolean isSetLocationConfigType() {
    return this.locationConfigType != null;
  }

  public void setLocationConfigTypeIsSet(boolean value) {
    if (!value) {
      this.locationConfigType = null;
    }
  }

  /**
   * Fills this object from the protocol, accepting fields in any order. Each field header is
   * matched by id, and its value is read only when the type code matches the expected one.
   * Otherwise the value is skipped whole, so a wrong-typed or unknown field is discarded instead
   * of failing the read.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true)
    {
      com.evernote.thrift.protocol.TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) { // stop field ends the struct
        break;
      }
      // field types: 11 is a string, 8 an i32
      switch (schemeField.id)
      {
        case 1: // AUTH_TOKEN
          if (schemeField.type == TType.STRING) {
            // A field repeated in the stream overwrites the earlier value. Fields absent from the
            // stream keep whatever this object held before read, since nothing is reset first.
            this.authToken = iprot.readString();
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: // DEVICE_IDENTIFIER
          if (schemeField.type == TType.STRING) {
            this.deviceIdentifier = iprot.readString();
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3: // USER_AGENT
          if (schemeField.type == TType.STRING) {
            this.userAgent = iprot.readString();
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4: // VERSION
          if (schemeField.type == TType.STRING) {
            this.version = iprot.readString();
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5: // APP_TYPE
          if (schemeField.type == TType.I32) {
            // Stores the constant that findByValue gives for the wire number.
            this.appType = IdentityType.findByValue(iprot.readI32());
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6: // LOCATION_TYPE
          if (schemeField.type == TType.I32) {
            this.locationType = LocationType.findByValue(iprot.readI32());
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7: // LOCATION_CONFIG_TYPE
          if (schemeField.type == TType.I32) {
            this.locationConfigType = LocationConfigType.findByValue(iprot.readI32());
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Ids other than 1 to 7 are skipped, so fields this class does not declare are dropped.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct is consumed, so a stream without authToken is read to its end
    // before the TProtocolException is thrown.
    validate();
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Checked before anything is written, so a request without authToken throws without emitting
    // any bytes for this struct.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // This check always passes here, because validate has already rejected a null authToken.
    if (this.authToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      oprot.writeString(this.authToken);
      oprot.writeFieldEnd();
    }
    // Each optional field is emitted only when non-null, so an unset field is absent from the
    // stream, not sent empty.
    if (this.deviceIdentifier != null) {
      if (isSetDeviceIdentifier()) {
        oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
        oprot.writeString(this.deviceIdentifier);
        oprot.writeFieldEnd();
      }
    }
    if (this.userAgent != null) {
      if (isSetUserAgent()) {
        oprot.writeFieldBegin(USER_AGENT_FIELD_DESC);
        oprot.writeString(this.userAgent);
        oprot.writeFieldEnd();
      }
    }
    if (this.version != null) {
      if (isSetVersion()) {
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeString(this.version);
        oprot.writeFieldEnd();
      }
    }
    if (this.appType != null) {
      if (isSetAppType()) {
        oprot.writeFieldBegin(APP_TYPE_FIELD_DESC);
        // The enum goes out as its getValue() number, the form that read expects under id 5.
        oprot.writeI32(this.appType.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (this.locationType != null) {
      if (isSetLocationType()) {
        oprot.writeFieldBegin(LOCATION_TYPE_FIELD_DESC);
        oprot.writeI32(this.locationType.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (this.locationConfigType != null) {
      if (isSetLocationConfigType()) {
        oprot.writeFieldBegin(LOCATION_CONFIG_TYPE_FIELD_DESC);
        oprot.writeI32(this.locationConfigType.getValue());
        oprot.writeFieldEnd();
      }
    }
    // The stop marker closes the field list; read relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws com.evernote.thrift.TException {
    if (!isSetAuthToken()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'authToken' is unset! Struct:" + this.toString());
    }
  }

  /**
   * Two requests are equal when, field by field, both values are absent, or both are present and
   * equal by equals. The instanceof test also makes a null argument compare unequal.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MarketingPromotionCardRequest))
      return false;
    if (this == obj)
      return true;
    MarketingPromotionCardRequest that = (MarketingPromotionCardRequest)obj;
    // The true && prefix does not change the value; presence is just isSet. Example: authToken "t"
    // on both sides, but deviceIdentifier null on one and "d" on the other, returns false in the
    // second block.
    boolean this_present_authToken = true && this.isSetAuthToken();
    boolean that_present_authToken = true && that.isSetAuthToken();
    if (this_present_authToken || that_present_authToken) {
      if (!(this_present_authToken && that_present_authToken))
        return false;
      if (!this.authToken.equals(that.authToken))
        return false;
    }

    boolean this_present_deviceIdentifier = true && this.isSetDeviceIdentifier();
    boolean that_present_deviceIdentifier = true && that.isSetDeviceIdentifier();
    if (this_present_deviceIdentifier || that_present_deviceIdentifier) {
      if (!(this_present_deviceIdentifier && that_present_deviceIdentifier))
        return false;
      if (!this.deviceIdentifier.equals(that.deviceIdentifier))
        return false;
    }

    boolean this_present_userAgent = true && this.isSetUserAgent();
    boolean that_present_userAgent = true && that.isSetUserAgent();
    if (this_present_userAgent || that_present_userAgent) {
      if (!(this_present_userAgent && that_present_userAgent))
        return false;
      if (!this.userAgent.equals(that.userAgent))
        return false;
    }

    boolean this_present_version = true && this.isSetVersion();
    boolean that_present_version = true && that.isSetVersion();
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      if (!this.version.equals(that.version))
        return false;
    }

    boolean this_present_appType = true && this.isSetAppType();
    boolean that_present_appType = true && that.isSetAppType();
    if (this_present_appType || that_present_appType) {
      if (!(this_present_appType && that_present_appType))
        return false;
      if (!this.appType.equals(that.appType))
        return false;
    }

    boolean this_present_locationType = true && this.isSetLocationType();
    boolean that_present_locationType = true && that.isSetLocationType();
    if (this_present_locationType || that_present_locationType) {
      if (!(this_present_locationType && that_present_locationType))
        return false;
      if (!this.locationType.equals(that.locationType))
        return false;
    }

    boolean this_present_locationConfigType = true && this.isSetLocationConfigType();
    boolean that_present_locationConfigType = true && that.isSetLocationConfigType();
    if (this_present_locationConfigType || that_present_locationConfigType) {
      if (!(this_present_locationConfigType && that_present_locationConfigType))
        return false;
      if (!this.locationConfigType.equals(that.locationConfigType))
        return false;
    }

    // Reached only when all seven fields passed the presence-and-value check.
    return true;
  }

  /**
   * Every instance returns 0, which is consistent with equals, because any two equal objects share
   * that value.
   */
  @Override
  public int hashCode() {
    return 0;
  }

}
