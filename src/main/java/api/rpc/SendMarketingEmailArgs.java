/*
 * Serializes the arguments of a sendMarketingEmail call: a string token as field 1 and a
 * MarketingEmailParameters struct as field 2, each written only when non-null, followed by the
 * stop marker. The constructor keeps the parameters object by reference, so changes made to it
 * before write() runs appear in the output.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SendMarketingEmailArgs {
    private static final TStruct STRUCT_DESC = new TStruct("sendMarketingEmail_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField PARAMETERS_FIELD_DESC = new TField("parameters", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private MarketingEmailParameters parameters;

    public SendMarketingEmailArgs(String authenticationToken, MarketingEmailParameters marketingEmailParameters) {
        this.authenticationToken = authenticationToken;
        this.parameters = marketingEmailParameters;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        // With a null token the field header is left out entirely rather than written empty, so
        // the receiver sees field 1 as absent.
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.writeString(this.authenticationToken);
            protocol.writeFieldEnd();
        }
        // parameters writes its own contents between the field header and writeFieldEnd(). Id 2 must match the
        // receiving side's declaration.
        if (this.parameters != null) {
            protocol.writeFieldBegin(PARAMETERS_FIELD_DESC);
            this.parameters.write(protocol);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
