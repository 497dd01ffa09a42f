package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of emailNote, written only. Field ids follow the client method's parameter order.
 */
class EmailNoteArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("emailNote_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField PARAMETERS_FIELD_DESC = new com.evernote.thrift.protocol.TField("parameters", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private NoteEmailParameters parameters;

  public EmailNoteArgs(String authenticationToken, NoteEmailParameters parameters) {
    this.authenticationToken = authenticationToken;
    this.parameters = parameters;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.parameters != null) {
      oprot.writeFieldBegin(PARAMETERS_FIELD_DESC);
      this.parameters.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
