package app.notestore;

import account3.Note;
import account3.VelviTraInfo;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of createNoteInVelviTra, written only. Field ids follow the client method's parameter order.
 */
class CreateNoteInVelviTraArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("createNoteInVelviTra_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField NOTE_FIELD_DESC = new com.evernote.thrift.protocol.TField("note", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField VELVI_TRA_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("velviTraInfo", TType.STRUCT, (short) 3);

  private String authenticationToken;
  private Note note;
  private VelviTraInfo velviTraInfo;

  public CreateNoteInVelviTraArgs(String authenticationToken, Note note, VelviTraInfo velviTraInfo) {
    this.authenticationToken = authenticationToken;
    this.note = note;
    this.velviTraInfo = velviTraInfo;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.note != null) {
      oprot.writeFieldBegin(NOTE_FIELD_DESC);
      this.note.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.velviTraInfo != null) {
      oprot.writeFieldBegin(VELVI_TRA_INFO_FIELD_DESC);
      this.velviTraInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
