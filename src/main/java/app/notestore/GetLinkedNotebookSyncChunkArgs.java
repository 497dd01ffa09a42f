package app.notestore;

import account3.LinkedNotebook;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getLinkedNotebookSyncChunk, written only. Field ids follow the client method's parameter order.
 */
class GetLinkedNotebookSyncChunkArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getLinkedNotebookSyncChunk_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField LINKED_NOTEBOOK_FIELD_DESC = new com.evernote.thrift.protocol.TField("linkedNotebook", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField AFTER_USN_FIELD_DESC = new com.evernote.thrift.protocol.TField("afterUSN", TType.I32, (short) 3);
  private static final com.evernote.thrift.protocol.TField MAX_ENTRIES_FIELD_DESC = new com.evernote.thrift.protocol.TField("maxEntries", TType.I32, (short) 4);
  private static final com.evernote.thrift.protocol.TField FULL_SYNC_ONLY_FIELD_DESC = new com.evernote.thrift.protocol.TField("fullSyncOnly", TType.BOOL, (short) 5);

  private String authenticationToken;
  private LinkedNotebook linkedNotebook;
  private int afterUSN;
  private int maxEntries;
  private boolean fullSyncOnly;

  public GetLinkedNotebookSyncChunkArgs(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly) {
    this.authenticationToken = authenticationToken;
    this.linkedNotebook = linkedNotebook;
    this.afterUSN = afterUSN;
    this.maxEntries = maxEntries;
    this.fullSyncOnly = fullSyncOnly;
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
    oprot.writeFieldBegin(AFTER_USN_FIELD_DESC);
    oprot.writeI32(this.afterUSN);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(MAX_ENTRIES_FIELD_DESC);
    oprot.writeI32(this.maxEntries);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(FULL_SYNC_ONLY_FIELD_DESC);
    oprot.writeBool(this.fullSyncOnly);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
