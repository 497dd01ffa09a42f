package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getFilteredSyncChunk, written only. Field ids follow the client method's parameter order.
 */
class GetFilteredSyncChunkArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getFilteredSyncChunk_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField AFTER_USN_FIELD_DESC = new com.evernote.thrift.protocol.TField("afterUSN", TType.I32, (short) 2);
  private static final com.evernote.thrift.protocol.TField MAX_ENTRIES_FIELD_DESC = new com.evernote.thrift.protocol.TField("maxEntries", TType.I32, (short) 3);
  private static final com.evernote.thrift.protocol.TField FILTER_FIELD_DESC = new com.evernote.thrift.protocol.TField("filter", TType.STRUCT, (short) 4);

  private String authenticationToken;
  private int afterUSN;
  private int maxEntries;
  private SyncChunkFilter filter;

  public GetFilteredSyncChunkArgs(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) {
    this.authenticationToken = authenticationToken;
    this.afterUSN = afterUSN;
    this.maxEntries = maxEntries;
    this.filter = filter;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(AFTER_USN_FIELD_DESC);
    oprot.writeI32(this.afterUSN);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(MAX_ENTRIES_FIELD_DESC);
    oprot.writeI32(this.maxEntries);
    oprot.writeFieldEnd();
    if (this.filter != null) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      this.filter.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
