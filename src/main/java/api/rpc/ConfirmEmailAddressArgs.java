/*
 * Serialises the argument struct for an email-confirmation call, which holds only an
 * authentication token as field 1 of type STRING. write emits the struct header, the token only
 * when it is non-null, then the STOP marker and the struct end. With a null token the output is an
 * empty struct.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ConfirmEmailAddressArgs {
    private String authenticationToken;
    private static final TStruct STRUCT_DESC = new TStruct("confirmEmailAddress_args");
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);

    public ConfirmEmailAddressArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
