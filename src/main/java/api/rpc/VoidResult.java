package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;

/**
 * This reply has no id 0 case, so only ids 1 and 2 are kept. Both stay null when the reply carries
 * neither.
 */
class VoidResult {
    n4.AccountLimitsException first;
    n4.UserInfo second;

    public void read(f_2 protocol) throws d_2 {
        protocol.u();
        while (true) {
            b_2 field = protocol.g();
            if (field.b == (byte) 0) {
                protocol.v();
                return;
            }
            // Any other id, including 0, goes to h_2.a and is not kept. A repeated id replaces the
            // earlier object.
            switch (field.c) {
                case (short) 1:
                    if (field.b == (byte) 12) {
                        this.first = new n4.AccountLimitsException();
                        this.first.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                case (short) 2:
                    if (field.b == (byte) 12) {
                        this.second = new n4.UserInfo();
                        this.second.read(protocol);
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
