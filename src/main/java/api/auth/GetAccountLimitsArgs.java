/*
 * Encodes the getAccountLimits argument struct, which carries a single service level as 32-bit
 * integer field 1, or is an empty struct when the level is null.
 */
package api.auth;

import account2.ServiceLevel;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetAccountLimitsArgs {
   private static final TStruct STRUCT_DESC = new TStruct("getAccountLimits_args");
   private static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short)1);
   private ServiceLevel serviceLevel;

   public GetAccountLimitsArgs(ServiceLevel serviceLevel) {
      this.serviceLevel = serviceLevel;
   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.serviceLevel != null) {
         oprot.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
         // Only the int from getValue goes on the wire, not the object itself.
         oprot.writeI32(this.serviceLevel.getValue());
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      // writeFieldStop must come before writeStructEnd, because a reader loops over fields until
      // it meets that marker.
      oprot.writeStructEnd();
   }
}
