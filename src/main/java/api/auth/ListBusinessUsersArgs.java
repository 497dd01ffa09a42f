/*
 * Serializes the argument struct for listing business users: the authentication token as string
 * field 1 and a BusinessUserFilter as nested struct field 2. Fields that are null are left out,
 * and the filter writes its own contents between this struct's field markers.
 */
package api.auth;

import account3.BusinessUserFilter;
import com.evernote.thrift.protocol.TType;

class ListBusinessUsersArgs {
	
	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
			"listBusinessUsers_args");
	private static final com.evernote.thrift.protocol.TField AUTH_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"authenticationToken", TType.STRING, (short) 1);
	private static final com.evernote.thrift.protocol.TField BUSINESS_USER_FILTER_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"businessUserFilter", TType.STRUCT, (short) 2);

	private String authenticationToken;
	private BusinessUserFilter businessUserFilter;

	public ListBusinessUsersArgs(String authenticationToken, BusinessUserFilter businessUserFilter) {
		this.authenticationToken = authenticationToken;
		// The filter is stored by reference, so any change made to that object before write is
		// what gets serialized.
		this.businessUserFilter = businessUserFilter;
	}

	public void write(com.evernote.thrift.protocol.TProtocol oprot)
			throws com.evernote.thrift.TException {
		oprot.writeStructBegin(STRUCT_DESC);
		if (this.authenticationToken != null) {
			oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
			oprot.writeString(this.authenticationToken);
			oprot.writeFieldEnd();
		}
		// With a null filter only the token field goes out, followed by the stop marker.
		if (this.businessUserFilter != null) {
			oprot.writeFieldBegin(BUSINESS_USER_FILTER_FIELD_DESC);
			this.businessUserFilter.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
