package api.auth;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

/**
 * Reply of expungeUser: field 0 is the return value, the others the declared exceptions, in the
 * order the client checks them. Members absent from the reply stay null.
 */
class ExpungeUserResult {
  boolean success;
  AuthInfo authInfo;
  UserInfo userInfo;
  AccountLimitsException accountLimitsException;
  private boolean[] __isset_vector = new boolean[1];

  public boolean isSetSuccess() {
    return this.__isset_vector[0];
  }

  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 0:
          if (field.type == TType.BOOL) {
            this.success = iprot.readBool();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT) {
            this.authInfo = new AuthInfo();
            this.authInfo.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            this.userInfo = new UserInfo();
            this.userInfo.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRUCT) {
            this.accountLimitsException = new AccountLimitsException();
            this.accountLimitsException.read(iprot);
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
