package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of authenticateToSharedNotebook, written only. Field ids follow the client method's parameter order.
 */
class AuthenticateToSharedNotebookArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("authenticateToSharedNotebook_args");
  private static final com.evernote.thrift.protocol.TField SHARE_KEY_FIELD_DESC = new com.evernote.thrift.protocol.TField("shareKey", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 2);

  private String shareKey;
  private String authenticationToken;

  public AuthenticateToSharedNotebookArgs(String shareKey, String authenticationToken) {
    this.shareKey = shareKey;
    this.authenticationToken = authenticationToken;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.shareKey != null) {
      oprot.writeFieldBegin(SHARE_KEY_FIELD_DESC);
      oprot.writeString(this.shareKey);
      oprot.writeFieldEnd();
    }
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
