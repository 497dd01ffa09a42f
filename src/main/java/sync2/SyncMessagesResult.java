package sync2;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;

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
    public void read(f_2 iprot) throws d_2 {
        iprot.u();

        while(true) {
            com.evernote.thrift.protocol.b_2 field = iprot.g();
            if (field.b == 0) {
                iprot.v();
                return;
            }

            switch (field.c) {
                case 0:
                    // Only a struct-typed field is parsed; a known id carrying another type is
                    // skipped rather than failing.
                    if (field.b == 12) {
                        this.success = new MessageResponse();
                        this.success.read(iprot);
                        break;
                    }

                    h_2.a(iprot, field.b);
                    break;
                case 1:
                    if (field.b == 12) {
                        this.userException = new AccountLimitsException();
                        this.userException.read(iprot);
                        break;
                    }

                    h_2.a(iprot, field.b);
                    break;
                case 2:
                    if (field.b == 12) {
                        this.systemException = new UserInfo();
                        this.systemException.read(iprot);
                        break;
                    }

                    h_2.a(iprot, field.b);
                    break;
                // Unknown field ids are skipped, so replies carrying extra fields still parse.
                default:
                    h_2.a(iprot, field.b);
            }

            iprot.h();
        }
    }
}
