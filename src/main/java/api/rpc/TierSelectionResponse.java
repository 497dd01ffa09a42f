/*
 * Decodes a Thrift struct holding a list of Promotion at field id 0 and three nested structs at
 * ids 1 to 3, each built fresh and filled by its own read. Unknown ids, and fields whose wire type
 * differs from the expected one, are skipped to keep the stream aligned. Only reading is defined,
 * and the results sit in package-visible fields.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class TierSelectionResponse {
    List<Promotion> items;
    UserInfo promotionDetails;
    AuthInfo tierInfo;
    AccountLimitsException sessionStats;

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        // A repeated id replaces the earlier value, and an omitted id leaves its field at its
        // previous value, which is null on a new instance.
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // a field of type 0 (STOP) ends the struct
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 0:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        // The list header gives the element count, and the ArrayList is sized to
                        // it up front. A count of 0 yields an empty, non-null list rather than
                        // leaving items null.
                        TList list = tProtocol.readListBegin();
                        this.items = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Promotion promotion = new Promotion();
                            // Each element is a full struct read in place from the stream, so all
                            // elements must be consumed in order before readListEnd.
                            promotion.read(tProtocol);
                            this.items.add(promotion);
                        }
                        tProtocol.readListEnd();
                        break;
                    }
                case (short) 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.promotionDetails = new UserInfo();
                        this.promotionDetails.read(tProtocol);
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.tierInfo = new AuthInfo();
                        this.tierInfo.read(tProtocol);
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.sessionStats = new AccountLimitsException();
                        this.sessionStats.read(tProtocol);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }
}
