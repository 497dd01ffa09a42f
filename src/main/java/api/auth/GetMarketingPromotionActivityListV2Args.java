/*
 * Serializes the argument struct for the getMarketingPromotionActivityListV2 call to a Thrift
 * protocol. Its one field, request, is written only when non-null, and a field stop always closes
 * the struct.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

class GetMarketingPromotionActivityListV2Args {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getMarketingPromotionActivityListV2_args");

  private static final com.evernote.thrift.protocol.TField REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("request", TType.STRUCT, (short)1);

  private MarketingPromotionListRequest request;

  public GetMarketingPromotionActivityListV2Args(MarketingPromotionListRequest request) {
    this.request = request;
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // A null request is left out entirely rather than written as an empty struct, so the peer sees
    // the struct as having no fields.
    if (this.request != null) {
      oprot.writeFieldBegin(REQUEST_FIELD_DESC);
      this.request.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
