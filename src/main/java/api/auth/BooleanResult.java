/*
 * Decodes a single boolean reply field from a Thrift protocol stream and records whether it
 * arrived. read loops over field headers until the stop marker, stores field 0 when its type is
 * boolean and skips everything else; isSuccessSet then tells a caller whether success holds a
 * decoded value or only the default false.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

class BooleanResult {	
	boolean success;
	
	/**
	 * A boolean cannot be null, so presence needs its own flag; slot 0 belongs to success and is
	 * raised only by setSuccessIsSet.
	 */
	private boolean[] __isset_vector = new boolean[1];

	public boolean isSuccessSet() {
		return this.__isset_vector[0];
	}

	public void read(com.evernote.thrift.protocol.TProtocol iprot)
			throws com.evernote.thrift.TException {
		iprot.readStructBegin();
		while (true) {
			com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				iprot.readStructEnd();
				return;
			}
			switch (field.id) {
			case 0:
				if (field.type != TType.BOOL) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.success = iprot.readBool();
					setSuccessIsSet(true);
					break;
				}
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				break;
			}
			iprot.readFieldEnd();
		}
	}

	public void setSuccessIsSet(boolean value) {
		this.__isset_vector[0] = value;
	}
}
