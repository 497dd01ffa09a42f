/*
 * Serializes the argument struct for a call that completes two-factor authentication, sending the
 * authentication token, one-time code, device identifier and device description as string fields 1
 * to 4. The constructor fixes all four values and write is the only operation; the class has no
 * read, so data only flows outward.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

class CompleteTwoFactorAuthArgs {
	
	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
			"completeTwoFactorAuthentication_args");
	private static final com.evernote.thrift.protocol.TField AUTH_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"authenticationToken", TType.STRING, (short) 1);
	private static final com.evernote.thrift.protocol.TField ONE_TIME_CODE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"oneTimeCode", TType.STRING, (short) 2);
	private static final com.evernote.thrift.protocol.TField DEVICE_IDENTIFIER_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"deviceIdentifier", TType.STRING, (short) 3);
	private static final com.evernote.thrift.protocol.TField DEVICE_DESCRIPTION_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"deviceDescription", TType.STRING, (short) 4);

	private String authenticationToken;
	private String oneTimeCode;
	private String deviceIdentifier;
	private String deviceDescription;

	public CompleteTwoFactorAuthArgs(String authenticationToken, String oneTimeCode, String deviceIdentifier,
	        String deviceDescription) {
	    this.authenticationToken = authenticationToken;
	    this.oneTimeCode = oneTimeCode;
	    this.deviceIdentifier = deviceIdentifier;
	    this.deviceDescription = deviceDescription;
	}

	public void write(com.evernote.thrift.protocol.TProtocol oprot)
			throws com.evernote.thrift.TException {
		oprot.writeStructBegin(STRUCT_DESC);
		// Each field is written only when non-null, so a null argument is left out of the struct
		// entirely instead of being sent as an empty string.
		if (this.authenticationToken != null) {
			oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
			oprot.writeString(this.authenticationToken);
			oprot.writeFieldEnd();
		}
		if (this.oneTimeCode != null) {
			oprot.writeFieldBegin(ONE_TIME_CODE_FIELD_DESC);
			oprot.writeString(this.oneTimeCode);
			oprot.writeFieldEnd();
		}
		// Both device fields follow the same rule: passing null for them sends just the token and
		// code.
		if (this.deviceIdentifier != null) {
			oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
			oprot.writeString(this.deviceIdentifier);
			oprot.writeFieldEnd();
		}
		if (this.deviceDescription != null) {
			oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
			oprot.writeString(this.deviceDescription);
			oprot.writeFieldEnd();
		}
		// The stop marker ends the field list; a reader on the other side loops over field headers
		// until it sees this marker.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
