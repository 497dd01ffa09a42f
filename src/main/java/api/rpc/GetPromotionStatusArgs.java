/*
 * Serializes the arguments of a getPromotionStatus call through a Thrift TProtocol: the
 * authentication token as field 1 and a list of promotion id strings as field 2. The constructor
 * keeps the caller's list reference without copying it. write reads the list only at serialization
 * time, so changes made to it before write show up on the wire.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.List;

class GetPromotionStatusArgs  {
  private String           authenticationToken;
  private List<String> promotionIds;

  private static final TStruct        STRUCT_DESC                     = new TStruct("getPromotionStatus_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING,   (short) 1);
  private static final TField PROMOTION_IDS_FIELD_DESC        = new TField("promotionIds",        TType.LIST,  (short) 2);

  public GetPromotionStatusArgs(String authenticationToken, List<String> promotionIds) {
    this.authenticationToken = authenticationToken;
    this.promotionIds = promotionIds;
  }


  public void write( TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(authenticationToken);
      oprot.writeFieldEnd();
    }
    if (promotionIds != null) {
      oprot.writeFieldBegin(PROMOTION_IDS_FIELD_DESC);
      // The list header carries the element type and the count from size(), so the loop must write
      // exactly that many strings. An empty list yields a header with count 0 and no elements.
      oprot.writeListBegin(new TList(TType.STRING, promotionIds.size()));
      for (String promotionId : promotionIds) {
        oprot.writeString(promotionId);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
