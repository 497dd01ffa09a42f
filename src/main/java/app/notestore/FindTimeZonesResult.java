package app.notestore;

import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Reply of findTimeZones: field 0 is the return value, the others the declared exceptions, in the order the
 * client checks them. Members absent from the reply stay null.
 */
class FindTimeZonesResult {
  List<Timezone> success;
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
          if (field.type == TType.LIST) {
            com.evernote.thrift.protocol.TList _list11 = iprot.readListBegin();
            this.success = new java.util.ArrayList<Timezone>(_list11.size);
            for (int _i11 = 0; _i11 < _list11.size; ++_i11) {
              Timezone _elem11;
              _elem11 = new Timezone();
              _elem11.read(iprot);
              this.success.add(_elem11);
            }
            iprot.readListEnd();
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
