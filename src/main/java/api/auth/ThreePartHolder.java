/*
 * Decodes a Thrift struct carrying up to three nested structs into package-visible fields that the
 * caller reads afterwards: an AccountLimitsException at id 1, a UserInfo at id 2 and an AuthInfo
 * at id 3. Unlike BooleanWithErrorsResult, it has no id 0 field.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class ThreePartHolder {
   AccountLimitsException first;
   UserInfo second;
   AuthInfo third;

   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == TType.STOP) {
            iprot.readStructEnd();
            return;
         }

         // Any id outside 1 to 3, including 0, falls through to skip, so a value sent as field 0
         // is consumed and discarded.
         switch(field.id) {
         case 1:
            if(field.type == TType.STRUCT) {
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
         case 3:
            if(field.type == TType.STRUCT) {
               this.third = new AuthInfo();
               this.third.read(iprot);
               break;
            }

            // A known id that arrives with a non-STRUCT type is skipped, leaving that field null.
            TProtocolUtil.skip(iprot, field.type);
            break;
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }
}
