package app.notestore;

import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of getPreferences, written only. Field ids follow the client method's parameter order.
 */
class GetPreferencesArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getPreferences_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField KEYS_FIELD_DESC = new com.evernote.thrift.protocol.TField("keys", TType.LIST, (short) 2);

  private String authenticationToken;
  private List<String> keys;

  public GetPreferencesArgs(String authenticationToken, List<String> keys) {
    this.authenticationToken = authenticationToken;
    this.keys = keys;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.keys != null) {
      oprot.writeFieldBegin(KEYS_FIELD_DESC);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.keys.size()));
      for (String _elem6 : this.keys) {
        oprot.writeString(_elem6);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
