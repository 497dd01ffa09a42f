/*
 * Decodes one Thrift struct with struct-valued fields 0 to 3 into a
 * TierSelectionDisplayEligibilityResult, a UserInfo, an AccountLimitsException and an AuthInfo, in
 * that id order. read loops until the STOP marker. For each recognised id arriving with type 12
 * (STRUCT), it creates a fresh object and lets it read itself, and it skips anything else. Members
 * whose fields are absent stay null, so callers check which one was filled.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class SyncResultReader {
    TierSelectionDisplayEligibilityResult first;
    UserInfo second;
    AccountLimitsException third;
    AuthInfo fourth;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is Thrift's STOP marker; readStructEnd must run before returning so struct
            // nesting stays balanced.
            if (fieldType == 0) {
                iprot.readStructEnd();
                return;
            }
            short fieldId = field.id;
            // Nested ifs dispatch by id, 0 to 3. A recognised id with a non-STRUCT type is
            // skipped, so the stream still advances past it.
            if (fieldId != 0) {
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId == 3) {
                            if (fieldType != 12) {
                                TProtocolUtil.skip(iprot, fieldType);
                            } else {
                                this.fourth = new AuthInfo();
                                this.fourth.read(iprot);
                            }
                        } else {
                            TProtocolUtil.skip(iprot, fieldType);
                        }
                    } else if (fieldType != 12) {
                        TProtocolUtil.skip(iprot, fieldType);
                    } else {
                        this.third = new AccountLimitsException();
                        this.third.read(iprot);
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
                this.first = new TierSelectionDisplayEligibilityResult();
                this.first.read(iprot);
            }
            // Closes each field, whether decoded or skipped, before the next header is read.
            iprot.readFieldEnd();
        }
    }
}
