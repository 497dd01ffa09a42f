/*
 * Decodes an incoming Thrift struct into three package-visible fields: a string at field id 0 and
 * two nested structs at ids 1 and 2, each built fresh and filled by that type's own read. Fields
 * with an unknown id, or with a wire type other than the expected one, are skipped so the reader
 * stays aligned with the stream. Only reading is defined; code in the package uses the fields
 * after read returns.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.UserInfo;

class EligibilityDetails {
    String authToken;
    AccountLimitsException tierInfo;
    UserInfo sessionStats;

    /**
     * Reads fields until STOP without clearing anything first. A field the message omits keeps
     * whatever value the instance already held, and an id that appears twice overwrites the
     * earlier value.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // a field of type 0 (STOP) ends the struct
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 0:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.authToken = tProtocol.readString();
                        break;
                    }
                case (short) 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.tierInfo = new AccountLimitsException();
                        this.tierInfo.read(tProtocol);
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.sessionStats = new UserInfo();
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
