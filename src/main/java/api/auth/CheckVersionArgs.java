package api.auth;

import com.evernote.thrift.protocol.TType;

/**
 * Arguments of checkVersion: the client name and the protocol version it speaks, in ids 1 to 3.
 */
class CheckVersionArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("checkVersion_args");
  private static final com.evernote.thrift.protocol.TField CLIENT_NAME_FIELD_DESC = new com.evernote.thrift.protocol.TField("clientName", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField EDAM_VERSION_MAJOR_FIELD_DESC = new com.evernote.thrift.protocol.TField("edamVersionMajor", TType.I16, (short) 2);
  private static final com.evernote.thrift.protocol.TField EDAM_VERSION_MINOR_FIELD_DESC = new com.evernote.thrift.protocol.TField("edamVersionMinor", TType.I16, (short) 3);

  private String clientName;
  private short edamVersionMajor;
  private short edamVersionMinor;

  public CheckVersionArgs(String clientName, short edamVersionMajor, short edamVersionMinor) {
    this.clientName = clientName;
    this.edamVersionMajor = edamVersionMajor;
    this.edamVersionMinor = edamVersionMinor;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.clientName != null) {
      oprot.writeFieldBegin(CLIENT_NAME_FIELD_DESC);
      oprot.writeString(this.clientName);
      oprot.writeFieldEnd();
    }
    if (true) {
      oprot.writeFieldBegin(EDAM_VERSION_MAJOR_FIELD_DESC);
      oprot.writeI16(this.edamVersionMajor);
      oprot.writeFieldEnd();
    }
    if (true) {
      oprot.writeFieldBegin(EDAM_VERSION_MINOR_FIELD_DESC);
      oprot.writeI16(this.edamVersionMinor);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
