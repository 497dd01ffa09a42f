package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Argument struct for the unbindThirdParty call: the token is string field 1 and the platform to
 * unbind is string field 2.
 */
class UnbindThirdPartyArgs {
   private static final TStruct STRUCT_DESC = new TStruct("unbindThirdParty_args");
   private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
   private static final TField PLATFORM_FIELD_DESC = new TField("platform", TType.STRING, (short)2);
   private String authenticationToken;
   private String platform;

   public UnbindThirdPartyArgs(String authenticationToken, String platform) {
      this.authenticationToken = authenticationToken;
      this.platform = platform;
   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.authenticationToken != null) {
         oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
         oprot.writeString(this.authenticationToken);
         oprot.writeFieldEnd();
      }

      if(this.platform != null) {
         oprot.writeFieldBegin(PLATFORM_FIELD_DESC);
         oprot.writeString(this.platform);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
