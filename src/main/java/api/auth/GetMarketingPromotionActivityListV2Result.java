/*
 * Decodes the reply of the getMarketingPromotionActivityListV2 call from a Thrift protocol into
 * three members. Field id 0 carries the list of MarketingPromotionCardOrListReturn, id 1 an
 * AccountLimitsException and id 2 a UserInfo. read loops over fields until STOP and dispatches
 * each by id. Each field that arrives with the expected type fills its member, and every other
 * field is skipped. Callers inspect the members afterward to see which of them the reply filled.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

class GetMarketingPromotionActivityListV2Result {

  /**
   * Each member starts null and is only assigned by read. A reply that lacks a field, or sends it
   * with another type, leaves that member null.
   */
  java.util.List<api.auth.MarketingPromotionCardOrListReturn> success;
  result.AccountLimitsException userException;
  result.UserInfo systemException;

  public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
    protocol.readStructBegin(); 
    while (true)
    {
      com.evernote.thrift.protocol.TField schemeField = protocol.readFieldBegin(); 
      // type 0 marks the end of the struct
      if (schemeField.type == TType.STOP) { 
        break;
      }
      switch (schemeField.id) {
        case 0: 
          // Type 15 is a list. A field with the right id but another type is skipped, which
          // leaves this member null.
          if (schemeField.type != TType.LIST) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, schemeField.type);
            break;
          }
          com.evernote.thrift.protocol.TList list = protocol.readListBegin();
          // The list is pre-sized to the element count from the list header. Each element is read
          // in turn through its own read method.
          success = new java.util.ArrayList<api.auth.MarketingPromotionCardOrListReturn>(list.size);
          for (int i = 0; i < list.size; i++) {
            api.auth.MarketingPromotionCardOrListReturn item = new api.auth.MarketingPromotionCardOrListReturn();
            item.read(protocol);
            success.add(item);
          }
          protocol.readListEnd();
          break;
        case 1: 
          if (schemeField.type != TType.STRUCT) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, schemeField.type);
            break;
          }
          userException = new result.AccountLimitsException();
          userException.read(protocol);
          break;
        case 2: 
          if (schemeField.type != TType.STRUCT) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, schemeField.type);
            break;
          }
          systemException = new result.UserInfo();
          systemException.read(protocol);
          break;
        default:
          // Unknown ids are skipped whole, so a reply carrying extra fields still decodes.
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, schemeField.type);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }

}
