/*
 * Decodes a Thrift struct whose field 0 is an AccountLimits struct and field 1 an
 * AccountLimitsException struct, storing each in a package-visible field for the caller. Either
 * may be absent, in which case it stays null.
 */
package api.auth;

import account3.AccountLimits;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;

class TwoPartHolder {
   AccountLimits first;
   AccountLimitsException second;

   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == TType.STOP) {
            iprot.readStructEnd();
            return;
         }

         switch(field.id) {
         // Id 0 is decoded here, whereas PairHolder and ThreePartHolder skip id 0.
         case 0:
            if(field.type == TType.STRUCT) {
               this.first = new AccountLimits();
               this.first.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 1:
            if(field.type == TType.STRUCT) {
               this.second = new AccountLimitsException();
               this.second.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         default:
            // Unknown ids are skipped according to their type, so the reader stays aligned.
            TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }
}
