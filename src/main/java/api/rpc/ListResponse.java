/*
 * Decodes a reply struct whose field 0 is a list of RelatedContentSourcePreference items and whose
 * fields 1 and 2 each hold one nested struct. Each field stays null unless it arrives with the
 * expected wire type; anything else is skipped. Callers read the package-private fields directly
 * after read returns.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
class ListResponse {
    UserInfo firstResult;
    AccountLimitsException secondResult;
    /**
     * Null when field 0 is absent; an empty list when the header size is 0.
     */
    List<RelatedContentSourcePreference> items;

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type != TType.STOP) {
                switch (readFieldBegin.id) {
                    case 0:
                        if (readFieldBegin.type != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            TList readListBegin = tProtocol.readListBegin();
                            // Presized from the header count. A header of size 2 reads two
                            // preference structs, each parsed by its own read call.
                            this.items = new ArrayList(readListBegin.size);
                            for (int i = 0; i < readListBegin.size; i++) {
                                RelatedContentSourcePreference relatedContentSourcePreference = new RelatedContentSourcePreference();
                                relatedContentSourcePreference.read(tProtocol);
                                this.items.add(relatedContentSourcePreference);
                            }
                            tProtocol.readListEnd();
                            break;
                        }
                    case 1:
                        if (readFieldBegin.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.firstResult = new UserInfo();
                            this.firstResult.read(tProtocol);
                            break;
                        }
                    case 2:
                        if (readFieldBegin.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            // Replaces any value left over from an earlier read on this same
                            // object.
                            this.secondResult = new AccountLimitsException();
                            this.secondResult.read(tProtocol);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                }
                // Called for skipped fields too, keeping begin and end calls balanced.
                tProtocol.readFieldEnd();
            } else {
                tProtocol.readStructEnd();
                return;
            }
        }
    }
}
