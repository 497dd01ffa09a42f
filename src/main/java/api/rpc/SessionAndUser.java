/*
 * Reads a Thrift struct holding two nested structs: id 1 goes into an AccountLimitsException and
 * id 2 into a UserInfo, each parsed by that type's own read. Fields the stream omits remain null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.UserInfo;

class SessionAndUser {
 AccountLimitsException sessionInfo;
 UserInfo userInfo;

 /**
  * Wrong-typed or unknown fields are skipped so the loop can reach the STOP marker that ends the
  * struct.
  */
 public void read(TProtocol in) throws TException {
  in.readStructBegin();
  while (true) {
   TField field = in.readFieldBegin();
   if (field.type == TType.STOP) {
    in.readStructEnd();
    return;
   }
   switch (field.id) {
    case (short) 1:
     if (field.type == TType.STRUCT) {
      this.sessionInfo = new AccountLimitsException();
      this.sessionInfo.read(in);
      break;
     }
     TProtocolUtil.skip(in, field.type);
     break;
    case (short) 2:
     if (field.type == TType.STRUCT) {
      this.userInfo = new UserInfo();
      this.userInfo.read(in);
      break;
     }
     TProtocolUtil.skip(in, field.type);
     break;
    default:
     TProtocolUtil.skip(in, field.type);
     break;
   }
   in.readFieldEnd();
  }
 }
}
