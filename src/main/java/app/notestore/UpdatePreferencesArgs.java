package app.notestore;

import java.util.List;
import java.util.Map;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of updatePreferences, written only. Field ids follow the client method's parameter order.
 */
class UpdatePreferencesArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("updatePreferences_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField PREFERENCES_FIELD_DESC = new com.evernote.thrift.protocol.TField("preferences", TType.MAP, (short) 2);

  private String authenticationToken;
  private Map<String, List<String>> preferences;

  public UpdatePreferencesArgs(String authenticationToken, Map<String, List<String>> preferences) {
    this.authenticationToken = authenticationToken;
    this.preferences = preferences;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.preferences != null) {
      oprot.writeFieldBegin(PREFERENCES_FIELD_DESC);
      oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap(TType.STRING, TType.LIST, this.preferences.size()));
      for (java.util.Map.Entry<String, List<String>> _entry7 : this.preferences.entrySet()) {
        oprot.writeString(_entry7.getKey());
        oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, _entry7.getValue().size()));
        for (String _elem8 : _entry7.getValue()) {
          oprot.writeString(_elem8);
        }
        oprot.writeListEnd();
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
