/*
 * Serializes the single argument of a sendVerificationEmail call, writing the authentication token
 * as string field 1 inside a struct named sendVerificationEmail_args and ending with the stop
 * marker.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SendVerificationEmailArgs {
    private static final TStruct STRUCT_DESC = new TStruct("sendVerificationEmail_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public SendVerificationEmailArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.writeString(this.authenticationToken);
            protocol.writeFieldEnd();
        }
        // The stop marker is written even when no field was, so a null token still yields a struct
        // the reader can finish.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
