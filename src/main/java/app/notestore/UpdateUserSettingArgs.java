package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Request arguments of updateUserSetting, written only. Field ids follow the client method's parameter order.
 */
class UpdateUserSettingArgs {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("updateUserSetting_args");
  private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField SETTING_FIELD_DESC = new com.evernote.thrift.protocol.TField("setting", TType.I32, (short) 2);
  private static final com.evernote.thrift.protocol.TField VALUE_FIELD_DESC = new com.evernote.thrift.protocol.TField("value", TType.STRING, (short) 3);

  private String authenticationToken;
  private UserSettingKey setting;
  private String value;

  public UpdateUserSettingArgs(String authenticationToken, UserSettingKey setting, String value) {
    this.authenticationToken = authenticationToken;
    this.setting = setting;
    this.value = value;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Fields are written in id order. A null field is left out, so the receiver sees it as unset.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.setting != null) {
      oprot.writeFieldBegin(SETTING_FIELD_DESC);
      oprot.writeI32(this.setting.getValue());
      oprot.writeFieldEnd();
    }
    if (this.value != null) {
      oprot.writeFieldBegin(VALUE_FIELD_DESC);
      oprot.writeString(this.value);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
