package api.rpc;

import com.evernote.thrift.protocol.TType;

/**
 * Arguments of insertShareNoteEventLog: the request struct in field 1.
 */
class InsertShareNoteEventLogArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("insertShareNoteEventLog_args");
  private static final com.evernote.thrift.protocol.TField REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("request", TType.STRUCT, (short) 1);

  private EventLogShareNoteRequest request;

  public InsertShareNoteEventLogArgs(EventLogShareNoteRequest request) {
    this.request = request;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.request != null) {
      oprot.writeFieldBegin(REQUEST_FIELD_DESC);
      this.request.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
