/*
 * Encodes the argument struct for the buildAuthenticationResultByAuthToken call, holding the token
 * given at construction as string field 1. It has no read, so it serves only for sending.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class BuildAuthenticationResultByAuthTokenArgs
{
    private static final TStruct struct_desc = new TStruct("buildAuthenticationResultByAuthToken_args");
    private static final TField authenticationToken_field_desc = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public BuildAuthenticationResultByAuthTokenArgs(String authenticationToken)
    {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol oprot) throws TException
    {
        oprot.writeStructBegin(struct_desc);
        // A null token leaves out field 1, so the struct holds only the stop marker.
        if (authenticationToken != null)
        {
            oprot.writeFieldBegin(authenticationToken_field_desc);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
