package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;

class SendMarketingEmailArgs {
    private static final j_2 STRUCT_DESC = new j_2("sendMarketingEmail_args");
    private static final b_2 AUTHENTICATION_TOKEN_FIELD_DESC = new b_2("authenticationToken", (byte) 11, (short) 1);
    private static final b_2 PARAMETERS_FIELD_DESC = new b_2("parameters", (byte) 12, (short) 2);
    private String authenticationToken;
    private MarketingEmailParameters parameters;

    /**
     * Either argument may be null, in which case write() leaves that field out.
     */
    public SendMarketingEmailArgs(String authenticationToken, MarketingEmailParameters marketingEmailParameters) {
        this.authenticationToken = authenticationToken;
        this.parameters = marketingEmailParameters;
    }

    public void write(f_2 protocol) throws d_2 {
        protocol.R(STRUCT_DESC);
        if (this.authenticationToken != null) {
            protocol.B(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.Q(this.authenticationToken);
            protocol.C();
        }
        // parameters writes its own contents between the field header and C(). Id 2 must match the
        // receiving side's declaration.
        if (this.parameters != null) {
            protocol.B(PARAMETERS_FIELD_DESC);
            this.parameters.write(protocol);
            protocol.C();
        }
        protocol.D();
        protocol.S();
    }
}
