/*
 * Decodes a Thrift result struct whose fields 1, 2 and 3 each carry a nested struct: a UserInfo,
 * an AuthInfo and an AccountLimitsException. It loops over incoming fields until the stop marker
 * and hands each nested body to that type's own read. Any field that is not received stays null,
 * so after readFields returns the caller checks which of the three references is non-null.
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

class ResultStruct {
    UserInfo      firstStruct;
    AuthInfo      secondStruct;
    AccountLimitsException thirdStruct;

    public void readFields(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // When the id matches but the type is not a struct, the value is skipped
                    // instead of decoded, and this member keeps its previous value.
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.firstStruct = new UserInfo();
                    this.firstStruct.read(iprot);
                    break;
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.secondStruct = new AuthInfo();
                    this.secondStruct.read(iprot);
                    break;
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.thirdStruct = new AccountLimitsException();
                    this.thirdStruct.read(iprot);
                    break;
                // An unrecognised id has its whole value skipped, so the loop stays aligned with
                // the stream and can read the fields after it.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Called after every field, whether it was decoded or skipped, so each readFieldBegin
            // is matched before the next field is read.
            iprot.readFieldEnd();
        }
    }
}
