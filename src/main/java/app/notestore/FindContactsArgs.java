package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of findContacts, written only. Field ids follow the client method's parameter order.
 */
class FindContactsArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("findContacts_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField QUERY_FIELD_DESC = new com.evernote.thrift.protocol.TField("query", TType.STRUCT, (short) 2);

  private String authenticationToken;
  private ContactsQuery query;

  public FindContactsArgs(String authenticationToken, ContactsQuery query) {
    this.authenticationToken = authenticationToken;
    this.query = query;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.query != null) {
      oprot.writeFieldBegin(QUERY_FIELD_DESC);
      this.query.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
