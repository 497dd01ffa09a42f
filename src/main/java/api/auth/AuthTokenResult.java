package api.auth;

import account3.User;
import com.evernote.thrift.protocol.TType;

/**
 * What a sign-in or a token refresh gives back: the token and when it expires (by the service's
 * clock), the user, the URLs of the user's services and whether a second factor is still needed.
 */
public class AuthTokenResult implements com.evernote.thrift.TBase<AuthTokenResult> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("AuthenticationResult");
  private static final com.evernote.thrift.protocol.TField CURRENT_TIME_FIELD_DESC = new com.evernote.thrift.protocol.TField("currentTime", TType.I64, (short) 1);
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 2);
  private static final com.evernote.thrift.protocol.TField EXPIRATION_FIELD_DESC = new com.evernote.thrift.protocol.TField("expiration", TType.I64, (short) 3);
  private static final com.evernote.thrift.protocol.TField USER_FIELD_DESC = new com.evernote.thrift.protocol.TField("user", TType.STRUCT, (short) 4);
  private static final com.evernote.thrift.protocol.TField PUBLIC_USER_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("publicUserInfo", TType.STRUCT, (short) 5);
  private static final com.evernote.thrift.protocol.TField NOTE_STORE_URL_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteStoreUrl", TType.STRING, (short) 6);
  private static final com.evernote.thrift.protocol.TField WEB_API_URL_PREFIX_FIELD_DESC = new com.evernote.thrift.protocol.TField("webApiUrlPrefix", TType.STRING, (short) 7);
  private static final com.evernote.thrift.protocol.TField SECOND_FACTOR_REQUIRED_FIELD_DESC = new com.evernote.thrift.protocol.TField("secondFactorRequired", TType.BOOL, (short) 8);
  private static final com.evernote.thrift.protocol.TField SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC = new com.evernote.thrift.protocol.TField("secondFactorDeliveryHint", TType.STRING, (short) 9);
  private static final com.evernote.thrift.protocol.TField URLS_FIELD_DESC = new com.evernote.thrift.protocol.TField("urls", TType.STRUCT, (short) 10);

  private long currentTime;
  private String authenticationToken;
  private long expiration;
  private User user;
  private AuthStruct publicUserInfo;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private boolean secondFactorRequired;
  private String secondFactorDeliveryHint;
  private UserUrls urls;
  private boolean[] __isset_vector = new boolean[3];

  public AuthTokenResult() {
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  public void setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    this.__isset_vector[0] = true;
  }

  public boolean isSetCurrentTime() {
    return this.__isset_vector[0];
  }

  public String getAuthenticationToken() {
    return this.authenticationToken;
  }

  public void setAuthenticationToken(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  public boolean isSetAuthenticationToken() {
    return this.authenticationToken != null;
  }

  public long getExpiration() {
    return this.expiration;
  }

  public void setExpiration(long expiration) {
    this.expiration = expiration;
    this.__isset_vector[1] = true;
  }

  public boolean isSetExpiration() {
    return this.__isset_vector[1];
  }

  public User getUser() {
    return this.user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public boolean isSetUser() {
    return this.user != null;
  }

  public AuthStruct getPublicUserInfo() {
    return this.publicUserInfo;
  }

  public void setPublicUserInfo(AuthStruct publicUserInfo) {
    this.publicUserInfo = publicUserInfo;
  }

  public boolean isSetPublicUserInfo() {
    return this.publicUserInfo != null;
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public boolean isSecondFactorRequired() {
    return this.secondFactorRequired;
  }

  public void setSecondFactorRequired(boolean secondFactorRequired) {
    this.secondFactorRequired = secondFactorRequired;
    this.__isset_vector[2] = true;
  }

  public boolean isSetSecondFactorRequired() {
    return this.__isset_vector[2];
  }

  public String getSecondFactorDeliveryHint() {
    return this.secondFactorDeliveryHint;
  }

  public void setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
    this.secondFactorDeliveryHint = secondFactorDeliveryHint;
  }

  public boolean isSetSecondFactorDeliveryHint() {
    return this.secondFactorDeliveryHint != null;
  }

  public UserUrls getUrls() {
    return this.urls;
  }

  public void setUrls(UserUrls urls) {
    this.urls = urls;
  }

  public boolean isSetUrls() {
    return this.urls != null;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I64) {
            this.currentTime = iprot.readI64();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.authenticationToken = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I64) {
            this.expiration = iprot.readI64();
            this.__isset_vector[1] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRUCT) {
            this.user = new User();
            this.user.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRUCT) {
            this.publicUserInfo = new AuthStruct();
            this.publicUserInfo.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            this.noteStoreUrl = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            this.webApiUrlPrefix = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8:
          if (field.type == TType.BOOL) {
            this.secondFactorRequired = iprot.readBool();
            this.__isset_vector[2] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9:
          if (field.type == TType.STRING) {
            this.secondFactorDeliveryHint = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10:
          if (field.type == TType.STRUCT) {
            this.urls = new UserUrls();
            this.urls.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetCurrentTime()) {
      oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
      oprot.writeI64(this.currentTime);
      oprot.writeFieldEnd();
    }
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (isSetExpiration()) {
      oprot.writeFieldBegin(EXPIRATION_FIELD_DESC);
      oprot.writeI64(this.expiration);
      oprot.writeFieldEnd();
    }
    if (this.user != null) {
      oprot.writeFieldBegin(USER_FIELD_DESC);
      this.user.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.publicUserInfo != null) {
      oprot.writeFieldBegin(PUBLIC_USER_INFO_FIELD_DESC);
      this.publicUserInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.noteStoreUrl != null) {
      oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
      oprot.writeString(this.noteStoreUrl);
      oprot.writeFieldEnd();
    }
    if (this.webApiUrlPrefix != null) {
      oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
      oprot.writeString(this.webApiUrlPrefix);
      oprot.writeFieldEnd();
    }
    if (isSetSecondFactorRequired()) {
      oprot.writeFieldBegin(SECOND_FACTOR_REQUIRED_FIELD_DESC);
      oprot.writeBool(this.secondFactorRequired);
      oprot.writeFieldEnd();
    }
    if (this.secondFactorDeliveryHint != null) {
      oprot.writeFieldBegin(SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC);
      oprot.writeString(this.secondFactorDeliveryHint);
      oprot.writeFieldEnd();
    }
    if (this.urls != null) {
      oprot.writeFieldBegin(URLS_FIELD_DESC);
      this.urls.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
