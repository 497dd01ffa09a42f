package api.rpc;

import com.evernote.thrift.protocol.TType;

/**
 * Arguments of deleteOAuthCredential: the token in field 1 and the service id in field 2.
 */
class DeleteOAuthCredentialArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("deleteOAuthCredential_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField SERVICE_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceId", TType.I16, (short) 2);

  private String authenticationToken;
  private short serviceId;

  public DeleteOAuthCredentialArgs(String authenticationToken, short serviceId) {
    this.authenticationToken = authenticationToken;
    this.serviceId = serviceId;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (true) {
      oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
      oprot.writeI16(this.serviceId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
