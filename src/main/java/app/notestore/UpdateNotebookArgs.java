package app.notestore;

import account3.Notebook;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of updateNotebook, written only. Field ids follow the client method's parameter order.
 */
class UpdateNotebookArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("updateNotebook_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField NOTEBOOK_FIELD_DESC = new com.evernote.thrift.protocol.TField("notebook", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private Notebook notebook;

  public UpdateNotebookArgs(String authenticationToken, Notebook notebook) {
    this.authenticationToken = authenticationToken;
    this.notebook = notebook;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.notebook != null) {
      oprot.writeFieldBegin(NOTEBOOK_FIELD_DESC);
      this.notebook.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
