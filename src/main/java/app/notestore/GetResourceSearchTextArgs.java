package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getResourceSearchText, written only. Field ids follow the client method's parameter order.
 */
class GetResourceSearchTextArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getResourceSearchText_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("guid", TType.STRING, (short) 2);

  private String authenticationToken;
  private String guid;

  public GetResourceSearchTextArgs(String authenticationToken, String guid) {
    this.authenticationToken = authenticationToken;
    this.guid = guid;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.guid != null) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
