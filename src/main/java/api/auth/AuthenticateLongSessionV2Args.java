/*
 * Builds the argument struct for an authenticateLongSessionV2 call. The constructor keeps one
 * AuthenticationParameters value, and write encodes it as STRUCT field 1, letting that object's
 * own write produce the nested fields.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class AuthenticateLongSessionV2Args {
	private static final TStruct STRUCT_DESC = new TStruct("authenticateLongSessionV2_args");
	private static final TField AUTH_PARAMS_FIELD_DESC = new TField("authParams", TType.STRUCT, (short)1);
	private AuthenticationParameters authParams;

	public AuthenticateLongSessionV2Args(AuthenticationParameters authParams)
	{
		this.authParams = authParams;
	}

	public void write(TProtocol oprot) throws TException
	{
		oprot.writeStructBegin(STRUCT_DESC);
		// A null authParams writes no field, so the struct holds only the stop marker.
		if (this.authParams != null)
		{
			oprot.writeFieldBegin(AUTH_PARAMS_FIELD_DESC);
			this.authParams.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
