package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Reply holder: id 0 carries the Tracker, and ids 1 and 2 carry an result.AccountLimitsException and
 * an result.UserInfo. Members absent from the reply stay null.
 */
class TrackerResult {
    userstore.UserPromotionInfo first;
    result.AccountLimitsException second;
    result.UserInfo third;

    TrackerResult() {
    }

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            // The ids must match the service's declaration. A mismatched id or type code is passed
            // to TProtocolUtil.skip and stored nowhere.
            switch (field.id) {
                case (short) 0:
                    if (field.type == TType.STRUCT) {
                        this.first = new userstore.UserPromotionInfo();
                        this.first.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 1:
                    if (field.type == TType.STRUCT) {
                        this.second = new result.AccountLimitsException();
                        this.second.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRUCT) {
                        this.third = new result.UserInfo();
                        this.third.read(protocol);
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
