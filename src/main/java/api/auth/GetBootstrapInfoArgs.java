/*
 * Serializes the single locale argument for a bootstrap-information request as field 1 of a Thrift
 * struct. write skips the field when locale is null, leaving only the struct frame and the stop
 * marker.
 */
package api.auth;

class GetBootstrapInfoArgs {
	
	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
			"getYXBootstrapInfo_args");
	private static final com.evernote.thrift.protocol.TField LOCALE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"locale", (byte) 11, (short) 1);

	private String locale;

	public GetBootstrapInfoArgs(String locale2) {
		this.locale = locale2;
	}

	public void write(com.evernote.thrift.protocol.TProtocol oprot)
			throws com.evernote.thrift.TException {
		oprot.writeStructBegin(STRUCT_DESC);
		if (this.locale != null) {
			oprot.writeFieldBegin(LOCALE_FIELD_DESC);
			oprot.writeString(this.locale);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
