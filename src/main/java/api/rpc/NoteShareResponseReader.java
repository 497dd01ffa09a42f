/*
 * Decodes one Thrift struct whose field ids 1, 2 and 3 each carry a struct, into an
 * AccountLimitsException, a UserInfo and an AuthInfo respectively. read loops until STOP, creates
 * a fresh object for each recognised id arriving with type 12 (STRUCT) and lets it read itself.
 * Any other id or type is skipped, and members whose fields are absent stay null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class NoteShareResponseReader {
    AccountLimitsException first;
    UserInfo second;
    AuthInfo third;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is the STOP marker; readStructEnd must run before returning.
            if (fieldType == 0) {
                iprot.readStructEnd();
                return;
            }
            short fieldId = field.id;
            // Ids outside 1 to 3, including 0, fall through to a skip, as does a recognised id
            // with a non-STRUCT type.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId == 3) {
                        if (fieldType != 12) {
                            TProtocolUtil.skip(iprot, fieldType);
                        } else {
                            this.third = new AuthInfo();
                            this.third.read(iprot);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, fieldType);
                    }
                } else if (fieldType != 12) {
                    TProtocolUtil.skip(iprot, fieldType);
                } else {
                    this.second = new UserInfo();
                    this.second.read(iprot);
                }
            } else if (fieldType != 12) {
                TProtocolUtil.skip(iprot, fieldType);
            } else {
                this.first = new AccountLimitsException();
                this.first.read(iprot);
            }
            // Closes each field, whether decoded or skipped, before the next header is read.
            iprot.readFieldEnd();
        }
    }
}
