/*
 * Decodes one Thrift struct from a TProtocol into three fields, each filled by the nested type's
 * own read. The loop reads field headers until STOP and routes ids 1, 2 and 3 to a new UserInfo,
 * AccountLimitsException and AuthInfo respectively. Anything else is skipped, so fields absent
 * from the input stay null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class ComboResult {/**tag(1)*/
    UserInfo sessionAndUser;
    /**tag(2)*/
    AccountLimitsException sessionInfo;
    /**tag(3)*/
    AuthInfo errorDetail;


    /**
     * Field ids outside 1 to 3, and known ids whose wire type is not STRUCT, are skipped whole so
     * the stream stays aligned on the next header. readFieldEnd runs after every non-STOP field.
     */
    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                in.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.STRUCT) {
                        this.sessionAndUser = new UserInfo();
                        this.sessionAndUser.read(in);
                        break;
                    }
                    TProtocolUtil.skip(in, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRUCT) {
                        this.sessionInfo = new AccountLimitsException();
                        this.sessionInfo.read(in);
                        break;
                    }
                    TProtocolUtil.skip(in, field.type);
                    break;
                case (short) 3:
                    if (field.type == TType.STRUCT) {
                        this.errorDetail = new AuthInfo();
                        this.errorDetail.read(in);
                        break;
                    }
                    TProtocolUtil.skip(in, field.type);
                    break;
                default:
                    TProtocolUtil.skip(in, field.type);
                    break;
            }
            in.readFieldEnd();
        }
    }
}
