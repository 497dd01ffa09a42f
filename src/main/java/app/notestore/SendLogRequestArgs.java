package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of sendLogRequest, written only. Field ids follow the client method's parameter order.
 */
class SendLogRequestArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("sendLogRequest_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField LOG_REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("logRequest", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private LogRequest logRequest;

  public SendLogRequestArgs(String authenticationToken, LogRequest logRequest) {
    this.authenticationToken = authenticationToken;
    this.logRequest = logRequest;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.logRequest != null) {
      oprot.writeFieldBegin(LOG_REQUEST_FIELD_DESC);
      this.logRequest.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
