/*
 * Wraps the single token argument of getUserCardScanningEndDate and writes it as a Thrift struct
 * with one string field, id 1.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetUserCardScanningEndDateArgs {
    private String authenticationToken;
    private static final TStruct STRUCT_DESC = new TStruct("getUserCardScanningEndDate_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);

    public GetUserCardScanningEndDateArgs(String authenticationToken) {
        super();
        this.authenticationToken = authenticationToken;
    }
    
    /**
     * With a null token the struct still carries its begin, stop and end markers, so an empty
     * argument struct is sent rather than nothing.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
