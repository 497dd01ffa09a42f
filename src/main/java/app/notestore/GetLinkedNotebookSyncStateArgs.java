package app.notestore;

import account3.LinkedNotebook;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getLinkedNotebookSyncState, written only. Field ids follow the client method's parameter order.
 */
class GetLinkedNotebookSyncStateArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getLinkedNotebookSyncState_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField LINKED_NOTEBOOK_FIELD_DESC = new com.evernote.thrift.protocol.TField("linkedNotebook", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private LinkedNotebook linkedNotebook;

  public GetLinkedNotebookSyncStateArgs(String authenticationToken, LinkedNotebook linkedNotebook) {
    this.authenticationToken = authenticationToken;
    this.linkedNotebook = linkedNotebook;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.linkedNotebook != null) {
      oprot.writeFieldBegin(LINKED_NOTEBOOK_FIELD_DESC);
      this.linkedNotebook.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
