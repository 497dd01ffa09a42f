package userstore;

import com.evernote.thrift.protocol.TType;


/**
 * Which of the service's other client apps the user has used, as getCrossPromotionInfo returns it.
 */
public class UserPromotionInfo implements com.evernote.thrift.TBase<UserPromotionInfo> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("UserPromotionInfo");
  private static final com.evernote.thrift.protocol.TField USES_WINDOWS_CLIENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("usesWindowsClient", TType.BOOL, (short) 1);
  private static final com.evernote.thrift.protocol.TField USES_MAC_CLIENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("usesMacClient", TType.BOOL, (short) 2);

  private boolean usesWindowsClient;
  private boolean usesMacClient;
  private boolean[] __isset_vector = new boolean[2];

  public UserPromotionInfo() {
  }

  public boolean isUsesWindowsClient() {
    return this.usesWindowsClient;
  }

  public boolean isSetUsesWindowsClient() {
    return this.__isset_vector[0];
  }

  public boolean isUsesMacClient() {
    return this.usesMacClient;
  }

  public boolean isSetUsesMacClient() {
    return this.__isset_vector[1];
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.BOOL) {
            this.usesWindowsClient = iprot.readBool();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.BOOL) {
            this.usesMacClient = iprot.readBool();
            this.__isset_vector[1] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetUsesWindowsClient()) {
      oprot.writeFieldBegin(USES_WINDOWS_CLIENT_FIELD_DESC);
      oprot.writeBool(this.usesWindowsClient);
      oprot.writeFieldEnd();
    }
    if (isSetUsesMacClient()) {
      oprot.writeFieldBegin(USES_MAC_CLIENT_FIELD_DESC);
      oprot.writeBool(this.usesMacClient);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
