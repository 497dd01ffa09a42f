package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of expungeNotebook, written only. Field ids follow the client method's parameter order.
 */
class ExpungeNotebookArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("expungeNotebook_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField NOTEBOOK_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("notebookGuid", TType.STRING, (short) 2);

  private String authenticationToken;
  private String notebookGuid;

  public ExpungeNotebookArgs(String authenticationToken, String notebookGuid) {
    this.authenticationToken = authenticationToken;
    this.notebookGuid = notebookGuid;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.notebookGuid != null) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
