package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

/**
 * Read-only result holder. success stays null unless a field with struct code 12 arrives under
 * case 0; ids 1 and 2 carry the declared exceptions.
 */
class GetLoginInfoResult {
  LoginInfo success;
  result.AuthInfo authInfo;
  result.UserInfo userInfo;

  public void read(TProtocol protocol)
          throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      byte i = field.type;
      if (i == 0)
      {
        protocol.readStructEnd();
        return;
      }
      // Every other field is skipped rather than treated as an error, so unexpected input leaves
      // the members as they were.
      if (field.id == 0 && i == 12) {
        success = new LoginInfo();
        success.read(protocol);
      } else if (field.id == 1 && i == 12) {
        authInfo = new result.AuthInfo();
        authInfo.read(protocol);
      } else if (field.id == 2 && i == 12) {
        userInfo = new result.UserInfo();
        userInfo.read(protocol);
      } else {
        TProtocolUtil.skip(protocol, i);
      }
      protocol.readFieldEnd();
    }
  }
}
