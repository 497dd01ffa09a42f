package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of copyNote, written only. Field ids follow the client method's parameter order.
 */
class CopyNoteArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("copyNote_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField SOURCE_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("sourceGuid", TType.STRING, (short) 2);
  private static final com.evernote.thrift.protocol.TField DESTINATION_NOTEBOOK_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("destinationNotebookGuid", TType.STRING, (short) 3);

  private String authenticationToken;
  private String sourceGuid;
  private String destinationNotebookGuid;

  public CopyNoteArgs(String authenticationToken, String sourceGuid, String destinationNotebookGuid) {
    this.authenticationToken = authenticationToken;
    this.sourceGuid = sourceGuid;
    this.destinationNotebookGuid = destinationNotebookGuid;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.sourceGuid != null) {
      oprot.writeFieldBegin(SOURCE_GUID_FIELD_DESC);
      oprot.writeString(this.sourceGuid);
      oprot.writeFieldEnd();
    }
    if (this.destinationNotebookGuid != null) {
      oprot.writeFieldBegin(DESTINATION_NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.destinationNotebookGuid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
