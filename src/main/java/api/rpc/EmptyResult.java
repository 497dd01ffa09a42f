package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;

/**
 * Reply holder with cases only for ids 1 and 2. Both members stay null when the reply carries
 * neither.
 */
class EmptyResult {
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
            // Id 0 and any other unlisted id go to h_2.a and are dropped. A second occurrence of 1
            // or 2 replaces the first.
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
