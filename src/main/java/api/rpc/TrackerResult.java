package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;

/**
 * Reply holder: id 0 carries the Tracker, and ids 1 and 2 carry an n4.AccountLimitsException and
 * an n4.UserInfo. Members absent from the reply stay null.
 */
class TrackerResult {
    Tracker first;
    n4.AccountLimitsException second;
    n4.UserInfo third;

    TrackerResult() {
    }

    public void read(f_2 protocol) throws d_2 {
        protocol.u();
        while (true) {
            b_2 field = protocol.g();
            if (field.b == (byte) 0) {
                protocol.v();
                return;
            }
            // The ids must match the service's declaration. A mismatched id or type code is passed
            // to h_2.a and stored nowhere.
            switch (field.c) {
                case (short) 0:
                    if (field.b == (byte) 12) {
                        this.first = new Tracker();
                        this.first.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                case (short) 1:
                    if (field.b == (byte) 12) {
                        this.second = new n4.AccountLimitsException();
                        this.second.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                case (short) 2:
                    if (field.b == (byte) 12) {
                        this.third = new n4.UserInfo();
                        this.third.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                default:
                    h_2.a(protocol, field.b);
                    break;
            }
            protocol.h();
        }
    }
}
