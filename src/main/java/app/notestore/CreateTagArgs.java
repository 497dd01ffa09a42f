package app.notestore;

import account3.Tag;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of createTag, written only. Field ids follow the client method's parameter order.
 */
class CreateTagArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("createTag_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField TAG_FIELD_DESC = new com.evernote.thrift.protocol.TField("tag", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private Tag tag;

  public CreateTagArgs(String authenticationToken, Tag tag) {
    this.authenticationToken = authenticationToken;
    this.tag = tag;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.tag != null) {
      oprot.writeFieldBegin(TAG_FIELD_DESC);
      this.tag.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
