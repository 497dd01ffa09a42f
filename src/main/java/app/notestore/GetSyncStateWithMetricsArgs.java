package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getSyncStateWithMetrics, written only. Field ids follow the client method's parameter order.
 */
class GetSyncStateWithMetricsArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getSyncStateWithMetrics_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField CLIENT_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("clientInfo", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private ClientUsageMetrics clientInfo;

  public GetSyncStateWithMetricsArgs(String authenticationToken, ClientUsageMetrics clientInfo) {
    this.authenticationToken = authenticationToken;
    this.clientInfo = clientInfo;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.clientInfo != null) {
      oprot.writeFieldBegin(CLIENT_INFO_FIELD_DESC);
      this.clientInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
