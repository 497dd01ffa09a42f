/*
 * Writes an authentication token and a list of promotion id strings as the promotionsShown_args
 * struct, with the token as field 1 and the ids as list field 2. The constructor stores both
 * values, and write is the only other operation.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.util.List;

class PromotionsShownArgs {
 private static final TStruct structDesc = new TStruct("promotionsShown_args");
 private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);
 private static final TField promotionIdsDesc = new TField("promotionIds", TType.LIST, (short) 2);
 private String authenticationToken;
 private List<String> promotionIds;

 public PromotionsShownArgs(String authenticationToken, List<String> promotionIds) {
  this.authenticationToken = authenticationToken;
  this.promotionIds = promotionIds;
 }

 public void write(TProtocol out) throws TException {
  out.writeStructBegin(structDesc);
  if (this.authenticationToken != null) {
   out.writeFieldBegin(authenticationTokenDesc);
   out.writeString(this.authenticationToken);
   out.writeFieldEnd();
  }
  // A null list omits field 2 entirely, but an empty list is still written as a list header with
  // count 0. For ["a", "b"] the header declares STRING elements and size 2, and the two strings
  // follow.
  if (this.promotionIds != null) {
   out.writeFieldBegin(promotionIdsDesc);
   out.writeListBegin(new TList(TType.STRING, this.promotionIds.size()));
   for (String promotionId : this.promotionIds) {
    out.writeString(promotionId);
   }
   out.writeListEnd();
   out.writeFieldEnd();
  }
  out.writeFieldStop();
  out.writeStructEnd();
 }
}
