/*
 * Decodes a reply struct from a Thrift protocol into a promotion list, a result-info struct and a
 * page-info struct. These are package-visible fields that the caller reads once read returns.
 * Fields arrive by id in any order, and an unknown id or an unexpected type code is skipped. A
 * field not present keeps its previous value, null on a new object, and nothing checks for
 * required fields.
 */
package api.auth;

import java.util.ArrayList;
import java.util.List;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import result.AccountLimitsException;
import result.UserInfo;

class PromotionListResponse {
    List<MarketingPromotionCardOrListReturn> promotions;
    AccountLimitsException resultInfo;
    UserInfo pageInfo;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // field types: 15 is a list, 12 a struct
            switch (field.id) {
                case 0:
                    if (field.type == TType.LIST) {
                        // The list header's declared size both presizes the ArrayList and bounds
                        // the loop. Each element reads itself from the same protocol in sequence
                        // before readListEnd. A repeated id 0 replaces the earlier list.
                        TList list = iprot.readListBegin();
                        this.promotions = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            MarketingPromotionCardOrListReturn promotion = new MarketingPromotionCardOrListReturn();
                            promotion.read(iprot);
                            this.promotions.add(promotion);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        // A fresh object is created each time, so a repeated field replaces the
                        // earlier value instead of merging with it.
                        this.resultInfo = new AccountLimitsException();
                        this.resultInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.pageInfo = new UserInfo();
                        this.pageInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
