package account3;

import com.evernote.thrift.protocol.TType;


/**
 * An identity provider's credential used to sign in or to link an account: the token the
 * provider issued and the provider's number.
 */
public class Credential implements com.evernote.thrift.TBase<Credential> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("Credential");
  private static final com.evernote.thrift.protocol.TField TOKEN_FROM_ID_P_FIELD_DESC = new com.evernote.thrift.protocol.TField("tokenFromIdP", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField SERVICE_PROVIDER_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceProvider", TType.I32, (short) 2);

  private String tokenFromIdP;
  private int serviceProvider;
  private boolean[] __isset_vector = new boolean[1];

  public Credential() {
  }

  public String getTokenFromIdP() {
    return this.tokenFromIdP;
  }

  public void setTokenFromIdP(String tokenFromIdP) {
    this.tokenFromIdP = tokenFromIdP;
  }

  public boolean isSetTokenFromIdP() {
    return this.tokenFromIdP != null;
  }

  public int getServiceProvider() {
    return this.serviceProvider;
  }

  public void setServiceProvider(int serviceProvider) {
    this.serviceProvider = serviceProvider;
    this.__isset_vector[0] = true;
  }

  public boolean isSetServiceProvider() {
    return this.__isset_vector[0];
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
          if (field.type == TType.STRING) {
            this.tokenFromIdP = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.I32) {
            this.serviceProvider = iprot.readI32();
            this.__isset_vector[0] = true;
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
    if (this.tokenFromIdP != null) {
      oprot.writeFieldBegin(TOKEN_FROM_ID_P_FIELD_DESC);
      oprot.writeString(this.tokenFromIdP);
      oprot.writeFieldEnd();
    }
    if (isSetServiceProvider()) {
      oprot.writeFieldBegin(SERVICE_PROVIDER_FIELD_DESC);
      oprot.writeI32(this.serviceProvider);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
