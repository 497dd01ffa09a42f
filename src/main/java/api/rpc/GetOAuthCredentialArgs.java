package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;

class GetOAuthCredentialArgs {
    private static final j_2 STRUCT_DESC = new j_2("getOAuthCredential_args");
    private static final b_2 AUTHENTICATION_TOKEN_FIELD_DESC = new b_2("authenticationToken", (byte) 11, (short) 1);
    private static final b_2 SERVICE_ID_FIELD_DESC = new b_2("serviceId", (byte) 6, (short) 2);
    private String authenticationToken;
    /**
     * serviceId is a primitive, so it has no unset state.
     */
    private short serviceId;

    public GetOAuthCredentialArgs(String authenticationToken, short serviceId) {
        this.authenticationToken = authenticationToken;
        this.serviceId = serviceId;
    }

    public void write(f_2 protocol) throws d_2 {
        protocol.R(STRUCT_DESC);
        if (this.authenticationToken != null) {
            protocol.B(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.Q(this.authenticationToken);
            protocol.C();
        }
        // Always written, even when 0, unlike the token, which is omitted when null.
        protocol.B(SERVICE_ID_FIELD_DESC);
        protocol.E(this.serviceId);
        protocol.C();
        protocol.D();
        protocol.S();
    }
}
