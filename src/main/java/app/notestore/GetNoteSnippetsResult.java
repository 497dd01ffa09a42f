package app.notestore;

import java.util.Map;
import com.evernote.thrift.protocol.TType;

/**
 * Reply of getNoteSnippets: field 0 is the return value, the others the declared exceptions, in the order the
 * client checks them. Members absent from the reply stay null.
 */
class GetNoteSnippetsResult {
  Map<String,String> success;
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
            com.evernote.thrift.protocol.TMap _map5 = iprot.readMapBegin();
            this.success = new java.util.HashMap<String, String>(2 * _map5.size);
            for (int _i5 = 0; _i5 < _map5.size; ++_i5) {
              String _key5;
              String _val5;
              _key5 = iprot.readString();
              _val5 = iprot.readString();
              this.success.put(_key5, _val5);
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
