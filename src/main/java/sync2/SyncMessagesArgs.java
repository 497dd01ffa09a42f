package sync2;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;

import app.analytics.MessageRequest;

class SyncMessagesArgs {

    private String authenticationToken;
    private MessageRequest request;
    private static final j_2 STRUCT_DESC = new j_2("syncMessages_args");
    /**
     * Readers match fields by id, so ids 1 and 2 must stay fixed. Type 12 writes the request as a
     * nested struct.
     */
    private static final com.evernote.thrift.protocol.b_2 AUTH_TOKEN_FIELD = new com.evernote.thrift.protocol.b_2("authenticationToken", (byte)11, (short)1);
    private static final com.evernote.thrift.protocol.b_2 REQUEST_FIELD = new com.evernote.thrift.protocol.b_2("request", (byte)12, (short)2);

    public SyncMessagesArgs(
            String authenticationToken,
            MessageRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    public void write(f_2 oprot) throws d_2 {
        oprot.R(STRUCT_DESC);
        // Null fields are left out entirely rather than written empty, so the receiver sees them
        // as absent.
        if (this.authenticationToken != null) {
            oprot.B(AUTH_TOKEN_FIELD);
            oprot.Q(this.authenticationToken);
            oprot.C();
        }
        if (this.request != null) {
            oprot.B(REQUEST_FIELD);
            this.request.write(oprot);
            oprot.C();
        }
        oprot.D();
        oprot.S();
    }
}
