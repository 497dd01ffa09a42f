/*
 * Writes the argument struct for an authentication refresh: the token as string field 1, omitted
 * when null, then the stop marker. The token is fixed at construction, and the class offers no
 * read.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

class RefreshAuthArgs {
	
	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
			"refreshAuthentication_args");
	private static final com.evernote.thrift.protocol.TField AUTH_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"authenticationToken", TType.STRING, (short) 1);

	private String authenticationToken;

	public RefreshAuthArgs(String authenticationToken) {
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
