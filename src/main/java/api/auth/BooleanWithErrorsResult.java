/*
 * Decodes a Thrift response struct whose field 0 is a boolean and whose fields 1 to 3 are nested
 * structs. Each decoded value is left in a package-visible field for the caller to read after read
 * returns. A primitive boolean cannot be null, so a one-slot flag array records whether field 0
 * arrived.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class BooleanWithErrorsResult {
   AccountLimitsException first;
   UserInfo second;
   boolean enabled;
   AuthInfo third;
   /**
    * Slot 0 is set by read when field 0 is decoded. Otherwise enabled keeps false, so callers test
    * isSetEnabled to tell an absent value from a real false.
    */
   private boolean[] __isset_bit_vector = new boolean[1];

   public boolean isSetEnabled() {
      return this.__isset_bit_vector[0];
   }

   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         // Type 0 is Thrift's STOP marker, which ends the field list; types 2 and 12 below are
         // BOOL and STRUCT.
         if(field.type == 0) {
            iprot.readStructEnd();
            return;
         }

         switch(field.id) {
         case 0:
            if(field.type == 2) {
               this.enabled = iprot.readBool();
               this.setEnabledIsSet(true);
               break;
            }

            // A type mismatch is skipped rather than failing, so the stream stays aligned for the
            // next field.
            TProtocolUtil.skip(iprot, field.type);
            break;
         case 1:
            if(field.type == 12) {
               this.first = new AccountLimitsException();
               this.first.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 2:
            if(field.type == 12) {
               this.second = new UserInfo();
               this.second.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 3:
            if(field.type == 12) {
               this.third = new AuthInfo();
               this.third.read(iprot);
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

   public void setEnabledIsSet(boolean value) {
      this.__isset_bit_vector[0] = value;
   }
}
