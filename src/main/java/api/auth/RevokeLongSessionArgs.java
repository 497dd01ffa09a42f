/*
 * Encodes the revokeLongSession argument struct, sending the authentication token as string field
 * 1 when it is non-null.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class RevokeLongSessionArgs {
   private static final TStruct STRUCT_DESC = new TStruct("revokeLongSession_args");
   private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
   /**
    * Set once in the constructor and never changed, since there is no setter; each call needs a
    * new instance.
    */
   private String authenticationToken;

   public RevokeLongSessionArgs(String authenticationToken) {
      this.authenticationToken = authenticationToken;
   }

   /**
    * With a null token the output is just struct begin, STOP and struct end, which is still a
    * well-formed empty struct.
    */
   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.authenticationToken != null) {
         oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
         oprot.writeString(this.authenticationToken);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
