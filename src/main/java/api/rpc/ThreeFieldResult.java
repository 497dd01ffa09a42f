/*
 * Decodes a reply struct that carries no return value, only exception structs at ids 1 to 3. read
 * loops over field headers until STOP and dispatches on id. It decodes STRUCT-typed values into
 * fresh objects and skips anything else with TProtocolUtil, so the following header is read
 * correctly. A field not present in the stream stays null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class ThreeFieldResult  {
  AccountLimitsException       notFoundException;
  UserInfo                     userException;
  AuthInfo                     systemException;

  // reads struct fields until the STOP field, skipping unknown or mistyped ones
  public void read( TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) break;
      switch (field.id) {
      // Id 1 fills userException and id 2 fills notFoundException, the reverse of
      // PromotionStatusResult, so each reader must match its own call's field ids.
      case 1:
        if (field.type == TType.STRUCT) {
          userException = new UserInfo();
          userException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRUCT) {
          notFoundException = new AccountLimitsException();
          notFoundException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == TType.STRUCT) {
          systemException = new AuthInfo();
          systemException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

}
