package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of findTimeZones, written only. Field ids follow the client method's parameter order.
 */
class FindTimeZonesArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("findTimeZones_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField TIMEZONE_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("timezoneInfo", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField MAX_RESULTS_FIELD_DESC = new com.evernote.thrift.protocol.TField("maxResults", TType.I32, (short) 3);

  private String authenticationToken;
  private TimezoneInfo timezoneInfo;
  private int maxResults;

  public FindTimeZonesArgs(String authenticationToken, TimezoneInfo timezoneInfo, int maxResults) {
    this.authenticationToken = authenticationToken;
    this.timezoneInfo = timezoneInfo;
    this.maxResults = maxResults;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.timezoneInfo != null) {
      oprot.writeFieldBegin(TIMEZONE_INFO_FIELD_DESC);
      this.timezoneInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(MAX_RESULTS_FIELD_DESC);
    oprot.writeI32(this.maxResults);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
