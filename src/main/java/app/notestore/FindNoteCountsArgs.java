package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of findNoteCounts, written only. Field ids follow the client method's parameter order.
 */
class FindNoteCountsArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("findNoteCounts_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField FILTER_FIELD_DESC = new com.evernote.thrift.protocol.TField("filter", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField WITH_TRASH_FIELD_DESC = new com.evernote.thrift.protocol.TField("withTrash", TType.BOOL, (short) 3);

  private String authenticationToken;
  private NoteFilter filter;
  private boolean withTrash;

  public FindNoteCountsArgs(String authenticationToken, NoteFilter filter, boolean withTrash) {
    this.authenticationToken = authenticationToken;
    this.filter = filter;
    this.withTrash = withTrash;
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
    oprot.writeFieldBegin(WITH_TRASH_FIELD_DESC);
    oprot.writeBool(this.withTrash);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
