/*
 * Serializes the arguments of an associateOpenIDWithUser call through a Thrift TProtocol: a token
 * string as field 1 and a Credential struct as field 2. The constructor only stores both
 * references. write emits them between struct begin and end, then the field STOP marker.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import account3.Credential;

class AssociateOpenIDWithUserArgs {
    private String token;
    private Credential credential;
    private static final TStruct STRUCT_DESC = new TStruct("associateOpenIDWithUser_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 2);

    public AssociateOpenIDWithUserArgs(String token, Credential credential) {
        this.token = token;
        this.credential = credential;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // A null value is omitted entirely rather than written empty, so the receiver sees that
        // field as unset.
        if (this.token != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.token);
            oprot.writeFieldEnd();
        }

        if (this.credential != null) {
            oprot.writeFieldBegin(CREDENTIAL_FIELD_DESC);
            this.credential.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
