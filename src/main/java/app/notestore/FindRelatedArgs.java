package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of findRelated, written only. Field ids follow the client method's parameter order.
 */
class FindRelatedArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("findRelated_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField QUERY_FIELD_DESC = new com.evernote.thrift.protocol.TField("query", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField RESULT_SPEC_FIELD_DESC = new com.evernote.thrift.protocol.TField("resultSpec", TType.STRUCT, (short) 3);

  private String authenticationToken;
  private RelatedQuery query;
  private RelatedResultSpec resultSpec;

  public FindRelatedArgs(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) {
    this.authenticationToken = authenticationToken;
    this.query = query;
    this.resultSpec = resultSpec;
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
    if (this.resultSpec != null) {
      oprot.writeFieldBegin(RESULT_SPEC_FIELD_DESC);
      this.resultSpec.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
