package app.notestore;

import account3.Contact;
import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Reply of findContacts: field 0 is the return value, the others the declared exceptions, in the order the
 * client checks them. Members absent from the reply stay null.
 */
class FindContactsResult {
  List<Contact> success;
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
            com.evernote.thrift.protocol.TList _list12 = iprot.readListBegin();
            this.success = new java.util.ArrayList<Contact>(_list12.size);
            for (int _i12 = 0; _i12 < _list12.size; ++_i12) {
              Contact _elem12;
              _elem12 = new Contact();
              _elem12.read(iprot);
              this.success.add(_elem12);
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
