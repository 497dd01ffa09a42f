/*
 * Builds the argument struct for a getSubscriptionInfo call. The constructor keeps the
 * authentication token, and write encodes it as STRING field 1 named authenticationToken.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetSubscriptionInfoArgs {
	private static final TStruct STRUCT_DESC = new TStruct("getSubscriptionInfo_args");
	private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
	private String authenticationToken;

	public GetSubscriptionInfoArgs(String authenticationToken)
	{
		this.authenticationToken = authenticationToken;
	}

	public void write(TProtocol oprot) throws TException
	{
		oprot.writeStructBegin(STRUCT_DESC);
		// When the token is null the field is left out entirely. writeFieldStop is still written,
		// so a reader can find where the struct ends.
		if (this.authenticationToken != null)
		{
			oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
			oprot.writeString(this.authenticationToken);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
