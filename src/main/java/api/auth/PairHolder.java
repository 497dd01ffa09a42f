/*
 * Decodes a Thrift struct with two optional nested structs, an AccountLimitsException at id 1 and
 * a UserInfo at id 2, into package-visible fields that the caller inspects after read. It has no
 * write method, and fields absent from the stream stay null on a new instance.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.UserInfo;

class PairHolder {
   AccountLimitsException first;
   UserInfo second;

   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == TType.STOP) {
            iprot.readStructEnd();
            return;
         }

         switch(field.id) {
         case 1:
            if(field.type == TType.STRUCT) {
               // The nested type's own read decodes the struct and must consume all of it, so this
               // loop resumes at the next field.
               this.first = new AccountLimitsException();
               this.first.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 2:
            if(field.type == TType.STRUCT) {
               this.second = new UserInfo();
               this.second.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }
}
