/*
 * Decodes one Thrift struct from a protocol stream into up to four struct-valued fields, keyed by
 * field ids 0 through 3. read loops over field headers until the STOP marker. For each recognised
 * id whose wire type is 12 (Thrift's STRUCT), it creates a fresh object and lets that object read
 * its own contents. Anything else is skipped. A field absent from the stream leaves its member
 * null, so callers must check which members were filled after read returns.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class CompositeStructReader {
    OAuthCredential first;
    UserInfo second;
    AuthInfo third;
    AccountLimitsException fourth;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is Thrift's STOP marker, which ends the struct; readStructEnd must run before
            // returning so the protocol's struct nesting stays balanced.
            if (fieldType == 0) {
                iprot.readStructEnd();
                return;
            }
            short fieldId = field.id;
            // The nested ifs dispatch by id, 0 to 3. A recognised id that arrives with a
            // non-STRUCT type is skipped rather than decoded, so the stream still advances past
            // its bytes.
            if (fieldId != 0) {
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId == 3) {
                            if (fieldType != 12) {
                                TProtocolUtil.skip(iprot, fieldType);
                            } else {
                                this.fourth = new AccountLimitsException();
                                this.fourth.read(iprot);
                            }
                        } else {
                            TProtocolUtil.skip(iprot, fieldType);
                        }
                    } else if (fieldType != 12) {
                        TProtocolUtil.skip(iprot, fieldType);
                    } else {
                        this.third = new AuthInfo();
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
                this.first = new OAuthCredential();
                this.first.read(iprot);
            }
            // Every field, whether decoded or skipped, is closed here before the next header is
            // read.
            iprot.readFieldEnd();
        }
    }
}
