/*
 * Encodes the getBootstrapInfo argument struct with an optional locale string as field 1; a null
 * locale yields a struct holding only the stop marker.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetBootstrapInfoArgs2 {
   private static final TStruct STRUCT_DESC = new TStruct("getBootstrapInfo_args");
   /**
    * Type code 11 is Thrift's STRING type, matching the writeString call below.
    */
   private static final TField LOCALE_FIELD_DESC = new TField("locale", (byte)11, (short)1);
   private String locale;

   public GetBootstrapInfoArgs2(String locale) {
      this.locale = locale;
   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.locale != null) {
         oprot.writeFieldBegin(LOCALE_FIELD_DESC);
         oprot.writeString(this.locale);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
