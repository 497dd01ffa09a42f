package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getPublicNotebook, written only. Field ids follow the client method's parameter order.
 */
class GetPublicNotebookArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getPublicNotebook_args");
  private static final com.evernote.thrift.protocol.TField USER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("userId", TType.I32, (short) 1);
  private static final com.evernote.thrift.protocol.TField PUBLIC_URI_FIELD_DESC = new com.evernote.thrift.protocol.TField("publicUri", TType.STRING, (short) 2);

  private int userId;
  private String publicUri;

  public GetPublicNotebookArgs(int userId, String publicUri) {
    this.userId = userId;
    this.publicUri = publicUri;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(USER_ID_FIELD_DESC);
    oprot.writeI32(this.userId);
    oprot.writeFieldEnd();
    if (this.publicUri != null) {
      oprot.writeFieldBegin(PUBLIC_URI_FIELD_DESC);
      oprot.writeString(this.publicUri);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
