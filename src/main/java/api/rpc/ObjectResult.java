/*
 * Decodes a Thrift reply struct carrying either an OAuthCredential result in field 0 or one of
 * three exception structs in fields 1 to 3. read walks the field headers until STOP and decodes
 * each value only when its wire type is STRUCT. Mistyped values and unknown ids are skipped with
 * TProtocolUtil, so the stream stays aligned, and unset fields remain null.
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

class ObjectResult {

  AuthInfo systemException;
  UserInfo userException;
  AccountLimitsException notFoundException;
  OAuthCredential result;

  // reads struct fields until the STOP field, skipping unknown or mistyped ones
  public void read( TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) break;
      switch (field.id) {
      case 0:
        if (field.type == TType.STRUCT) {
          result = new OAuthCredential();
          result.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 1:
        if (field.type == TType.STRUCT) {
          userException = new UserInfo();
          userException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      // The id mapping here differs from ListResult: id 2 fills notFoundException and id 3 fills
      // systemException, so the ids must be kept in step with this call's reply layout.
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
