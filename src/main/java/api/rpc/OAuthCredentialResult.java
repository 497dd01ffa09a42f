package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Reply holder: id 0 is the OAuthCredential, and ids 1 to 3 are result.UserInfo, result.AuthInfo and
 * result.AccountLimitsException, in that order. Any member left null was absent from the reply.
 */
class OAuthCredentialResult {
    OAuthCredential first;
    result.UserInfo second;
    result.AuthInfo third;
    result.AccountLimitsException fourth;

    OAuthCredentialResult() {
    }

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            // Each case accepts only type code 12. Anything else, or an unknown id, goes to TProtocolUtil.skip
            // and is not stored, and a repeated id replaces the earlier object.
            switch (field.id) {
                case (short) 0:
                    if (field.type == TType.STRUCT) {
                        this.first = new OAuthCredential();
                        this.first.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 1:
                    if (field.type == TType.STRUCT) {
                        this.second = new result.UserInfo();
                        this.second.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRUCT) {
                        this.third = new result.AuthInfo();
                        this.third.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 3:
                    if (field.type == TType.STRUCT) {
                        this.fourth = new result.AccountLimitsException();
                        this.fourth.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type);
                    break;
            }
            protocol.readFieldEnd();
        }
    }
}
