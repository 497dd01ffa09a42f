/*
 * Builds the one-field argument struct for a session-token request, writing the authentication
 * token as string field 1. write leaves the field out when the token is null, so only the struct
 * frame and stop marker are sent.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

class CreateSessionTokenArgs {
	
	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
			"createSessionAuthenticationToken_args");
	private static final com.evernote.thrift.protocol.TField AUTH_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"authenticationToken", TType.STRING, (short) 1);

	private String authenticationToken;

	public CreateSessionTokenArgs(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public void write(com.evernote.thrift.protocol.TProtocol oprot)
			throws com.evernote.thrift.TException {
		oprot.writeStructBegin(STRUCT_DESC);
		if (this.authenticationToken != null) {
			oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
			oprot.writeString(this.authenticationToken);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
