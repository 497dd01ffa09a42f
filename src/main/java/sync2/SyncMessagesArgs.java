package sync2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import app.analytics.MessageRequest;

class SyncMessagesArgs {

    private String authenticationToken;
    private MessageRequest request;
    private static final TStruct STRUCT_DESC = new TStruct("syncMessages_args");
    /**
     * Readers match fields by id, so ids 1 and 2 must stay fixed. Type 12 writes the request as a
     * nested struct.
     */
    private static final com.evernote.thrift.protocol.TField AUTH_TOKEN_FIELD = new com.evernote.thrift.protocol.TField("authenticationToken", TType.STRING, (short)1);
    private static final com.evernote.thrift.protocol.TField REQUEST_FIELD = new com.evernote.thrift.protocol.TField("request", TType.STRUCT, (short)2);

    public SyncMessagesArgs(
            String authenticationToken,
            MessageRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Null fields are left out entirely rather than written empty, so the receiver sees them
        // as absent.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD);
            this.request.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
