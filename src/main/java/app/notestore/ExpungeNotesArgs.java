package app.notestore;

import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of expungeNotes, written only. Field ids follow the client method's parameter order.
 */
class ExpungeNotesArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("expungeNotes_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField NOTE_GUIDS_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteGuids", TType.LIST, (short) 2);

  private String authenticationToken;
  private List<String> noteGuids;

  public ExpungeNotesArgs(String authenticationToken, List<String> noteGuids) {
    this.authenticationToken = authenticationToken;
    this.noteGuids = noteGuids;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.noteGuids != null) {
      oprot.writeFieldBegin(NOTE_GUIDS_FIELD_DESC);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.noteGuids.size()));
      for (String _elem2 : this.noteGuids) {
        oprot.writeString(_elem2);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
