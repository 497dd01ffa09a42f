/*
 * Builds the argument struct for a getPublicUserInfo call. It holds one username, which write
 * emits as STRING field 1 between the struct begin and end markers.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetPublicUserInfoArgs {
	private static final TStruct STRUCT_DESC = new TStruct("getPublicUserInfo_args");
	private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short)1);
	private String username;

	public GetPublicUserInfoArgs(String username)
	{
		this.username = username;
	}

	public void write(TProtocol oprot) throws TException
	{
		oprot.writeStructBegin(STRUCT_DESC);
		// A null username is left out, which leaves only the stop marker in the struct.
		if (this.username != null)
		{
			oprot.writeFieldBegin(USERNAME_FIELD_DESC);
			oprot.writeString(this.username);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
