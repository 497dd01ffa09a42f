package app.notestore;

import java.util.Map;
import com.evernote.thrift.protocol.TType;

/**
 * Reply of getViewersForNotes: field 0 is the return value, the others the declared exceptions, in the order the
 * client checks them. Members absent from the reply stay null.
 */
class GetViewersForNotesResult {
  Map<String,LockStatus> success;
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
          if (field.type == TType.MAP) {
            com.evernote.thrift.protocol.TMap _map10 = iprot.readMapBegin();
            this.success = new java.util.HashMap<String, LockStatus>(2 * _map10.size);
            for (int _i10 = 0; _i10 < _map10.size; ++_i10) {
              String _key10;
              LockStatus _val10;
              _key10 = iprot.readString();
              _val10 = new LockStatus();
              _val10.read(iprot);
              this.success.put(_key10, _val10);
            }
            iprot.readMapEnd();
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
