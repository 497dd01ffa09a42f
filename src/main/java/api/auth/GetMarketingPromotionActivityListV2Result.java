package api.auth;

import com.evernote.thrift.protocol.TType;

class GetMarketingPromotionActivityListV2Result {

  api.auth.LoginInfo success;
  result.AccountLimitsException userException;
  result.UserInfo systemException;

  public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
    protocol.readStructBegin(); 
    // Loops until the stop field. Fields may arrive in any order, and unknown ids are skipped, so
    // input with extra fields still parses.
    while (true)
    {
      com.evernote.thrift.protocol.TField schemeField = protocol.readFieldBegin(); 
      // type 0 marks the end of the struct
      if (schemeField.type == TType.STOP) { 
        break;
      }
      switch (schemeField.id) {
        case 0: 
          // Type 12 is a struct. A field with the right id but another type is skipped, which
          // leaves this member null.
          if (schemeField.type != TType.STRUCT) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, schemeField.type);
            break;
          }
          success = new api.auth.LoginInfo();
          success.read(protocol);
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
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, schemeField.type);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }

}
