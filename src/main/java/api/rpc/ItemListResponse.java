/*
 * Decodes a reply struct into package-private fields that callers read directly. Field 0 holds a
 * list of FeatureAvailability items, and fields 1 to 3 each hold one nested struct. Any field
 * missing from the stream stays null, so callers must check which one was filled. Unknown ids or
 * mismatched wire types are skipped.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
class ItemListResponse {
    /**
     * Fields 1 to 3 of the reply, each null unless that field was present with STRUCT type.
     */
    AccountLimitsException firstResult;
    AuthInfo secondResult;
    UserInfo thirdResult;
    /**
     * Field 0 of the reply; it stays null when absent and is an empty list when the header size is
     * 0.
     */
    List<FeatureAvailability> items;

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
                            // The list is presized from the header count, and that count also
                            // bounds the loop. A header of size 3 reads three FeatureAvailability
                            // structs in order.
                            this.items = new ArrayList(readListBegin.size);
                            for (int i = 0; i < readListBegin.size; i++) {
                                FeatureAvailability featureAvailability = new FeatureAvailability();
                                featureAvailability.read(tProtocol);
                                this.items.add(featureAvailability);
                            }
                            // Closes the list before the field end below, matching readListBegin.
                            tProtocol.readListEnd();
                            break;
                        }
                    case 1:
                        if (readFieldBegin.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.firstResult = new AccountLimitsException();
                            this.firstResult.read(tProtocol);
                            break;
                        }
                    case 2:
                        if (readFieldBegin.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.secondResult = new AuthInfo();
                            this.secondResult.read(tProtocol);
                            break;
                        }
                    case 3:
                        if (readFieldBegin.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.thirdResult = new UserInfo();
                            this.thirdResult.read(tProtocol);
                            break;
                        }
                    default:
                        // Skipping by type consumes the whole value, nested structs included, so
                        // the loop resumes on the next field header.
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                }
                tProtocol.readFieldEnd();
            } else {
                tProtocol.readStructEnd();
                return;
            }
        }
    }
}
