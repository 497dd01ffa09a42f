/*
 * Wraps one MarketingPromotionCardRequest as field 1 of the getMarketingPromotionCardV4_args
 * struct and serializes it. A null request yields a struct that holds only the stop marker.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetMarketingPromotionCardArgs {
   private MarketingPromotionCardRequest request;
   private static final TStruct STRUCT_DESC = new TStruct("getMarketingPromotionCardV4_args");
   private static final TField REQUEST_FIELD_DESC = new TField("request", TType.STRUCT, (short)1);

   public GetMarketingPromotionCardArgs(MarketingPromotionCardRequest request) {
      this.request = request;
   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.request != null) {
         oprot.writeFieldBegin(REQUEST_FIELD_DESC);
         // The nested write validates first, so a request without authToken throws after this
         // field header has already been written.
         this.request.write(oprot);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
