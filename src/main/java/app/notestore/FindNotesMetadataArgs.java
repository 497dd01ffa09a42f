package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of findNotesMetadata, written only. Field ids follow the client method's parameter order.
 */
class FindNotesMetadataArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("findNotesMetadata_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField FILTER_FIELD_DESC = new com.evernote.thrift.protocol.TField("filter", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField OFFSET_FIELD_DESC = new com.evernote.thrift.protocol.TField("offset", TType.I32, (short) 3);
  private static final com.evernote.thrift.protocol.TField MAX_NOTES_FIELD_DESC = new com.evernote.thrift.protocol.TField("maxNotes", TType.I32, (short) 4);
  private static final com.evernote.thrift.protocol.TField RESULT_SPEC_FIELD_DESC = new com.evernote.thrift.protocol.TField("resultSpec", TType.STRUCT, (short) 5);

  private String authenticationToken;
  private NoteFilter filter;
  private int offset;
  private int maxNotes;
  private NotesMetadataResultSpec resultSpec;

  public FindNotesMetadataArgs(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) {
    this.authenticationToken = authenticationToken;
    this.filter = filter;
    this.offset = offset;
    this.maxNotes = maxNotes;
    this.resultSpec = resultSpec;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.filter != null) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      this.filter.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(OFFSET_FIELD_DESC);
    oprot.writeI32(this.offset);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
    oprot.writeI32(this.maxNotes);
    oprot.writeFieldEnd();
    if (this.resultSpec != null) {
      oprot.writeFieldBegin(RESULT_SPEC_FIELD_DESC);
      this.resultSpec.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
