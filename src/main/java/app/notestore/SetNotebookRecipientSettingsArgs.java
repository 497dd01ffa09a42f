package app.notestore;

import account3.RecipientSettings;
import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of setNotebookRecipientSettings, written only. Field ids follow the client method's parameter order.
 */
class SetNotebookRecipientSettingsArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("setNotebookRecipientSettings_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField NOTEBOOK_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("notebookGuid", TType.STRING, (short) 2);
  private static final com.evernote.thrift.protocol.TField RECIPIENT_SETTINGS_FIELD_DESC = new com.evernote.thrift.protocol.TField("recipientSettings", TType.STRUCT, (short) 3);

  private String authenticationToken;
  private String notebookGuid;
  private RecipientSettings recipientSettings;

  public SetNotebookRecipientSettingsArgs(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings) {
    this.authenticationToken = authenticationToken;
    this.notebookGuid = notebookGuid;
    this.recipientSettings = recipientSettings;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.notebookGuid != null) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (this.recipientSettings != null) {
      oprot.writeFieldBegin(RECIPIENT_SETTINGS_FIELD_DESC);
      this.recipientSettings.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
