/*
 * Serialises the arguments for a tier-selection-display eligibility call: an authentication token
 * (field 1, STRING) and a request struct (field 2, STRUCT). write emits each field only when it is
 * non-null and performs no validation, so either one may be missing from the output. A nested
 * request is written inside its field frame.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetTsdEligibilityArgs {
    private String authenticationToken;
    private TierSelectionDisplayEligibilityRequest request;
    private static final TStruct STRUCT_DESC = new TStruct("getTsdEligibility_args");
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 2);

    public GetTsdEligibilityArgs(String authenticationToken, TierSelectionDisplayEligibilityRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        // A null request is omitted entirely rather than written as an empty struct.
        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD);
            // The request writes its own struct begin, fields, STOP and end between this field's
            // begin and end markers.
            this.request.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
