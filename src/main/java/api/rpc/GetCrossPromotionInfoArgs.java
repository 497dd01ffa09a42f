/*
 * Serializes the arguments of a getCrossPromotionInfo call as a struct that holds the
 * authentication token as string field 1, followed by the STOP marker. Only a write path exists.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetCrossPromotionInfoArgs {
    private static final TStruct structDesc = new TStruct("getCrossPromotionInfo_args");
    private static final TField authTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authToken;

    public GetCrossPromotionInfoArgs(String authToken) {
        this.authToken = authToken;
    }

    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(structDesc);
        // A null token is left out entirely, which leaves a struct containing only the STOP
        // marker.
        if (this.authToken != null) {
            tProtocol.writeFieldBegin(authTokenField);
            tProtocol.writeString(this.authToken);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
