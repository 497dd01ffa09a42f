package app.notestore;

import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getNoteSnippets, written only. Field ids follow the client method's parameter order.
 */
class GetNoteSnippetsArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getNoteSnippets_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField GUIDS_FIELD_DESC = new com.evernote.thrift.protocol.TField("guids", TType.LIST, (short) 2);
  private static final com.evernote.thrift.protocol.TField MAX_SNIPPET_LENGTH_FIELD_DESC = new com.evernote.thrift.protocol.TField("maxSnippetLength", TType.I32, (short) 3);

  private String authenticationToken;
  private List<String> guids;
  private int maxSnippetLength;

  public GetNoteSnippetsArgs(String authenticationToken, List<String> guids, int maxSnippetLength) {
    this.authenticationToken = authenticationToken;
    this.guids = guids;
    this.maxSnippetLength = maxSnippetLength;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.guids != null) {
      oprot.writeFieldBegin(GUIDS_FIELD_DESC);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.guids.size()));
      for (String _elem4 : this.guids) {
        oprot.writeString(_elem4);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(MAX_SNIPPET_LENGTH_FIELD_DESC);
    oprot.writeI32(this.maxSnippetLength);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
