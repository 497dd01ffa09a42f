package api.auth;

import com.evernote.thrift.protocol.TType;

/**
 * Arguments of getYXBootstrapInfo: the string in field 1.
 */
class GetYXBootstrapInfoArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getYXBootstrapInfo_args");
  private static final com.evernote.thrift.protocol.TField AUTH_FIELD_DESC = new com.evernote.thrift.protocol.TField("auth", TType.STRING, (short) 1);

  private String auth;

  public GetYXBootstrapInfoArgs(String auth) {
    this.auth = auth;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.auth != null) {
      oprot.writeFieldBegin(AUTH_FIELD_DESC);
      oprot.writeString(this.auth);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
