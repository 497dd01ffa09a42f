/*
 * Writes the single-token argument struct for a preferences request to a Thrift protocol. A null
 * token yields an empty struct, which is just the stop marker.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class GetRelatedContentSourcePreferencesArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getRelatedContentSourcePreferences_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public GetRelatedContentSourcePreferencesArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        // Field 1 appears only when a token is present.
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
