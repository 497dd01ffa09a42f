/*
 * Encodes the verifyOnetimePassword argument struct: the authentication token as string field 1
 * and a OneTimePasswordParam as struct field 2, each omitted when null. Values come only from the
 * constructor, and write is the only method.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class VerifyOnetimePasswordArgs {
   private static final TStruct STRUCT_DESC = new TStruct("verifyOnetimePassword_args");
   private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
   private static final TField PARA_FIELD_DESC = new TField("para", TType.STRUCT, (short)2);
   private String authenticationToken;
   private OneTimePasswordParam para;

   public VerifyOnetimePasswordArgs(String authenticationToken, OneTimePasswordParam para) {
      this.authenticationToken = authenticationToken;
      this.para = para;
   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.authenticationToken != null) {
         oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
         oprot.writeString(this.authenticationToken);
         oprot.writeFieldEnd();
      }

      if(this.para != null) {
         oprot.writeFieldBegin(PARA_FIELD_DESC);
         // The nested parameter writes its own struct inside this field's markers, so
         // writeFieldEnd must follow it.
         this.para.write(oprot);
         oprot.writeFieldEnd();
      }

      // Written even when both fields are null, so the reader still sees where the struct ends.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
