package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;

/**
 * Reply holder: id 0 is the ParsedDocument, and ids 1 to 3 are n4.UserInfo, n4.AuthInfo and
 * n4.AccountLimitsException, in that order. Any member left null was absent from the reply.
 */
class ParsedDocumentResult {
    ParsedDocument first;
    n4.UserInfo second;
    n4.AuthInfo third;
    n4.AccountLimitsException fourth;

    ParsedDocumentResult() {
    }

    public void read(f_2 protocol) throws d_2 {
        protocol.u();
        while (true) {
            b_2 field = protocol.g();
            if (field.b == (byte) 0) {
                protocol.v();
                return;
            }
            // Each case accepts only type code 12. A mismatched code or unknown id goes to h_2.a
            // and is not stored, and a repeated id replaces the earlier object.
            switch (field.c) {
                case (short) 0:
                    if (field.b == (byte) 12) {
                        this.first = new ParsedDocument();
                        this.first.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                case (short) 1:
                    if (field.b == (byte) 12) {
                        this.second = new n4.UserInfo();
                        this.second.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                case (short) 2:
                    if (field.b == (byte) 12) {
                        this.third = new n4.AuthInfo();
                        this.third.read(protocol);
                        break;
                    }
                    h_2.a(protocol, field.b);
                    break;
                case (short) 3:
                    if (field.b == (byte) 12) {
                        this.fourth = new n4.AccountLimitsException();
                        this.fourth.read(protocol);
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
