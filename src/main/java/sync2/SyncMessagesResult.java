package sync2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import app.analytics.MessageResponse;
import result.AccountLimitsException;
import result.UserInfo;

class SyncMessagesResult {
    MessageResponse success;
    AccountLimitsException userException;
    UserInfo systemException;

    /**
     * Reads fields until one of type 0 ends the struct. Field 0 is the success value, and 1 and 2
     * are the exceptions.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch (field.id) {
                case 0:
                    // Only a struct-typed field is parsed; a known id carrying another type is
                    // skipped rather than failing.
                    if (field.type == TType.STRUCT) {
                        this.success = new MessageResponse();
                        this.success.read(iprot);
                        break;
                    }

                    TProtocolUtil.skip(iprot, field.type);
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.userException = new AccountLimitsException();
                        this.userException.read(iprot);
                        break;
                    }

                    TProtocolUtil.skip(iprot, field.type);
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.systemException = new UserInfo();
                        this.systemException.read(iprot);
                        break;
                    }

                    TProtocolUtil.skip(iprot, field.type);
                    break;
                // Unknown field ids are skipped, so replies carrying extra fields still parse.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }
}
