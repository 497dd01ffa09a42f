/*
 * Decodes a Thrift reply struct holding a boolean result at id 0 and up to three struct values at
 * ids 1 to 3; it only reads.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class UserSessionInfo {
  /**
   * A primitive boolean cannot be null, so this one-slot array records whether success was
   * actually read.
   */
  private boolean[] issetFlags = new boolean[1];
  boolean success;
  result.AuthInfo authInfo;
  result.AccountLimitsException noteStoreInfo;
  result.UserInfo userInfo;

  public boolean getIssetFlag() {
    return issetFlags[0];
  }

  public void read(TProtocol protocol)
          throws TException
  {
    // The flag is never cleared here, so on a reused object it can still be true from an earlier
    // read.
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      byte i = field.type;
      if (i == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (field.id) {
        case 0:
          // Wire type 2 is boolean; only then is success stored and its flag raised.
          if (i == 2) {
            success = protocol.readBool();
            setIssetFlag(true);
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 1:
          if (i == 12) {
            authInfo = new result.AuthInfo();
            authInfo.read(protocol);
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 2:
          if (i == 12) {
            noteStoreInfo = new result.AccountLimitsException();
            noteStoreInfo.read(protocol);
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 3:
          if (i == 12) {
            userInfo = new result.UserInfo();
            userInfo.read(protocol);
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        default:
          TProtocolUtil.skip(protocol, i);
      }
      protocol.readFieldEnd();
    }
  }

  public void setIssetFlag(boolean value) {
    issetFlags[0] = value;
  }
}
