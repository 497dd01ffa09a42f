package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;

class SendVerificationEmailArgs {
    private static final j_2 STRUCT_DESC = new j_2("sendVerificationEmail_args");
    private static final b_2 AUTHENTICATION_TOKEN_FIELD_DESC = new b_2("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;

    public SendVerificationEmailArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * A null token leaves the field out entirely, so the receiver sees it as absent.
     */
    public void write(f_2 protocol) throws d_2 {
        protocol.R(STRUCT_DESC);
        if (this.authenticationToken != null) {
            protocol.B(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.Q(this.authenticationToken);
            protocol.C();
        }
        protocol.D();
        protocol.S();
    }
}
