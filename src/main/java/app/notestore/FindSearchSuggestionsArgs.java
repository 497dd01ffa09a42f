package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of findSearchSuggestions, written only. Field ids follow the client method's parameter order.
 */
class FindSearchSuggestionsArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("findSearchSuggestions_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField QUERY_FIELD_DESC = new com.evernote.thrift.protocol.TField("query", TType.STRUCT, (short) 2);
  private static final com.evernote.thrift.protocol.TField OPTIONS_FIELD_DESC = new com.evernote.thrift.protocol.TField("options", TType.STRUCT, (short) 3);

  private String authenticationToken;
  private SearchSuggestionQuery query;
  private SearchSuggestionResultSpec options;

  public FindSearchSuggestionsArgs(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionResultSpec options) {
    this.authenticationToken = authenticationToken;
    this.query = query;
    this.options = options;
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
    if (this.options != null) {
      oprot.writeFieldBegin(OPTIONS_FIELD_DESC);
      this.options.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
