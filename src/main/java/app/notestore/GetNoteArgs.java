package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getNote, written only. Field ids follow the client method's parameter order.
 */
class GetNoteArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getNote_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("guid", TType.STRING, (short) 2);
  private static final com.evernote.thrift.protocol.TField WITH_CONTENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("withContent", TType.BOOL, (short) 3);
  private static final com.evernote.thrift.protocol.TField WITH_RESOURCES_DATA_FIELD_DESC = new com.evernote.thrift.protocol.TField("withResourcesData", TType.BOOL, (short) 4);
  private static final com.evernote.thrift.protocol.TField WITH_RESOURCES_RECOGNITION_FIELD_DESC = new com.evernote.thrift.protocol.TField("withResourcesRecognition", TType.BOOL, (short) 5);
  private static final com.evernote.thrift.protocol.TField WITH_RESOURCES_ALTERNATE_DATA_FIELD_DESC = new com.evernote.thrift.protocol.TField("withResourcesAlternateData", TType.BOOL, (short) 6);

  private String authenticationToken;
  private String guid;
  private boolean withContent;
  private boolean withResourcesData;
  private boolean withResourcesRecognition;
  private boolean withResourcesAlternateData;

  public GetNoteArgs(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) {
    this.authenticationToken = authenticationToken;
    this.guid = guid;
    this.withContent = withContent;
    this.withResourcesData = withResourcesData;
    this.withResourcesRecognition = withResourcesRecognition;
    this.withResourcesAlternateData = withResourcesAlternateData;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.guid != null) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(WITH_CONTENT_FIELD_DESC);
    oprot.writeBool(this.withContent);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(WITH_RESOURCES_DATA_FIELD_DESC);
    oprot.writeBool(this.withResourcesData);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(WITH_RESOURCES_RECOGNITION_FIELD_DESC);
    oprot.writeBool(this.withResourcesRecognition);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(WITH_RESOURCES_ALTERNATE_DATA_FIELD_DESC);
    oprot.writeBool(this.withResourcesAlternateData);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
