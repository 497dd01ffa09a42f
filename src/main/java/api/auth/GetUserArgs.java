/*
 * Encodes the argument struct for the getUser call, with the token given at construction written
 * as string field 1. The class only writes and holds no other state.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetUserArgs
{
    private static final TStruct struct_desc = new TStruct("getUser_args");
    private static final TField authenticationToken_field_desc = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public GetUserArgs(String authenticationToken)
    {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol oprot) throws TException
    {
        oprot.writeStructBegin(struct_desc);
        // With a null token nothing but the stop marker is written.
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
