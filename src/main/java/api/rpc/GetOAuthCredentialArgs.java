/*
 * Serializes the arguments of a getOAuthCredential call, writing authenticationToken as string
 * field 1 and serviceId as 16-bit field 2 before the stop marker. The constructor fixes both
 * values, and write() reads them without changing them, so it can be called more than once.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetOAuthCredentialArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getOAuthCredential_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", TType.I16, (short) 2);
    private String authenticationToken;
    private short serviceId;

    public GetOAuthCredentialArgs(String authenticationToken, short serviceId) {
        this.authenticationToken = authenticationToken;
        this.serviceId = serviceId;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.writeString(this.authenticationToken);
            protocol.writeFieldEnd();
        }
        // serviceId is a primitive with no unset state, so field 2 is written on every call,
        // including when its value is 0.
        protocol.writeFieldBegin(SERVICE_ID_FIELD_DESC);
        protocol.writeI16(this.serviceId);
        protocol.writeFieldEnd();
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
