package api.rpc;

import com.evernote.thrift.protocol.TType;


/**
 * An OAuth token the service keeps for the user, for one service id. Field ids follow the order
 * in which the callers fill it in.
 */
public class OAuthCredential implements com.evernote.thrift.TBase<OAuthCredential> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("OAuthCredential");
  private static final com.evernote.thrift.protocol.TField SERVICE_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceId", TType.I16, (short) 1);
  private static final com.evernote.thrift.protocol.TField O_AUTH_VERSION_FIELD_DESC = new com.evernote.thrift.protocol.TField("oAuthVersion", TType.I16, (short) 2);
  private static final com.evernote.thrift.protocol.TField SCOPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("scope", TType.STRING, (short) 3);
  private static final com.evernote.thrift.protocol.TField ACCESS_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("accessToken", TType.STRING, (short) 4);
  private static final com.evernote.thrift.protocol.TField EXPIRES_FIELD_DESC = new com.evernote.thrift.protocol.TField("expires", TType.I64, (short) 5);
  private static final com.evernote.thrift.protocol.TField REFRESH_AFTER_FIELD_DESC = new com.evernote.thrift.protocol.TField("refreshAfter", TType.I64, (short) 6);

  private short serviceId;
  private short oAuthVersion;
  private String scope;
  private String accessToken;
  private long expires;
  private long refreshAfter;
  private boolean[] __isset_vector = new boolean[4];

  public OAuthCredential() {
  }

  public short getServiceId() {
    return this.serviceId;
  }

  public void setServiceId(short serviceId) {
    this.serviceId = serviceId;
    this.__isset_vector[0] = true;
  }

  public boolean isSetServiceId() {
    return this.__isset_vector[0];
  }

  public short getOAuthVersion() {
    return this.oAuthVersion;
  }

  public void setOAuthVersion(short oAuthVersion) {
    this.oAuthVersion = oAuthVersion;
    this.__isset_vector[1] = true;
  }

  public boolean isSetOAuthVersion() {
    return this.__isset_vector[1];
  }

  public String getScope() {
    return this.scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public boolean isSetScope() {
    return this.scope != null;
  }

  public String getAccessToken() {
    return this.accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public boolean isSetAccessToken() {
    return this.accessToken != null;
  }

  public long getExpires() {
    return this.expires;
  }

  public void setExpires(long expires) {
    this.expires = expires;
    this.__isset_vector[2] = true;
  }

  public boolean isSetExpires() {
    return this.__isset_vector[2];
  }

  public long getRefreshAfter() {
    return this.refreshAfter;
  }

  public void setRefreshAfter(long refreshAfter) {
    this.refreshAfter = refreshAfter;
    this.__isset_vector[3] = true;
  }

  public boolean isSetRefreshAfter() {
    return this.__isset_vector[3];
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
          if (field.type == TType.I16) {
            this.serviceId = iprot.readI16();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.I16) {
            this.oAuthVersion = iprot.readI16();
            this.__isset_vector[1] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            this.scope = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            this.accessToken = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.I64) {
            this.expires = iprot.readI64();
            this.__isset_vector[2] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.I64) {
            this.refreshAfter = iprot.readI64();
            this.__isset_vector[3] = true;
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
    if (isSetServiceId()) {
      oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
      oprot.writeI16(this.serviceId);
      oprot.writeFieldEnd();
    }
    if (isSetOAuthVersion()) {
      oprot.writeFieldBegin(O_AUTH_VERSION_FIELD_DESC);
      oprot.writeI16(this.oAuthVersion);
      oprot.writeFieldEnd();
    }
    if (this.scope != null) {
      oprot.writeFieldBegin(SCOPE_FIELD_DESC);
      oprot.writeString(this.scope);
      oprot.writeFieldEnd();
    }
    if (this.accessToken != null) {
      oprot.writeFieldBegin(ACCESS_TOKEN_FIELD_DESC);
      oprot.writeString(this.accessToken);
      oprot.writeFieldEnd();
    }
    if (isSetExpires()) {
      oprot.writeFieldBegin(EXPIRES_FIELD_DESC);
      oprot.writeI64(this.expires);
      oprot.writeFieldEnd();
    }
    if (isSetRefreshAfter()) {
      oprot.writeFieldBegin(REFRESH_AFTER_FIELD_DESC);
      oprot.writeI64(this.refreshAfter);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
