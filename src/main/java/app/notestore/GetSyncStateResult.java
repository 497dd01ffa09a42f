package app.notestore;

import com.evernote.thrift.protocol.TType;

/**
 * Reply of getSyncState: field 0 is the return value, the others the declared exceptions, in the order the
 * client checks them. Members absent from the reply stay null.
 */
class GetSyncStateResult {
  SyncState success;
  result.AccountLimitsException userException;
  result.UserInfo systemException;

  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 0:
          if (field.type == TType.STRUCT) {
            this.success = new SyncState();
            this.success.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT) {
            this.userException = new result.AccountLimitsException();
            this.userException.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            this.systemException = new result.UserInfo();
            this.systemException.read(iprot);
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
}
