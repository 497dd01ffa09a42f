/*
 * Encodes the argument struct for an expungeUser call: an authentication token as string field 1
 * and an ExpungeUserParam as struct field 2, each written only when non-null. The caller builds it
 * with both values and then calls write once on an open output protocol.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ExpungeUserArgs {
   private static final TStruct STRUCT_DESC = new TStruct("expungeUser_args");
   private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
   private static final TField PARA_FIELD_DESC = new TField("para", TType.STRUCT, (short)2);
   private String authenticationToken;
   private ExpungeUserParam para;

   public ExpungeUserArgs(String authenticationToken, ExpungeUserParam para) {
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
         // The parameter object writes its own nested struct body between this field's begin and
         // end markers.
         this.para.write(oprot);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
