package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of authenticateToSharedNote, written only. Field ids follow the client method's parameter order.
 */
class AuthenticateToSharedNoteArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("authenticateToSharedNote_args");
  private static final com.evernote.thrift.protocol.TField GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("guid", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField NOTE_KEY_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteKey", TType.STRING, (short) 2);
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 3);

  private String guid;
  private String noteKey;
  private String authenticationToken;

  public AuthenticateToSharedNoteArgs(String guid, String noteKey, String authenticationToken) {
    this.guid = guid;
    this.noteKey = noteKey;
    this.authenticationToken = authenticationToken;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.guid != null) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (this.noteKey != null) {
      oprot.writeFieldBegin(NOTE_KEY_FIELD_DESC);
      oprot.writeString(this.noteKey);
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
