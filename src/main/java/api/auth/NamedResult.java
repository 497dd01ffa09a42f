/*
 * Decodes a reply struct with a string in field 0 and nested structs in fields 1 to 3, typed
 * AccountLimitsException, UserInfo and AuthInfo. read walks field headers until the stop marker
 * and fills a member only when both its id and wire type match, skipping the field otherwise, so
 * any member can still be null afterward.
 */
package api.auth;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class NamedResult {
	String name;
	AccountLimitsException userInfo;
	UserInfo businessInfo;
	AuthInfo deviceInfo;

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
				// A wrong wire type is skipped using the type the stream declares, which keeps the
				// stream aligned instead of misreading its bytes.
				if (field.type != TType.STRING) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.name = iprot.readString();
					break;
				}
			case 1:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.userInfo = new AccountLimitsException();
					this.userInfo.read(iprot);
					break;
				}
			case 2:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.businessInfo = new UserInfo();
					this.businessInfo.read(iprot);
					break;
				}
			case 3:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					// A new AuthInfo is created for each field 3, so a repeated field replaces the
					// earlier value.
					this.deviceInfo = new AuthInfo();
					this.deviceInfo.read(iprot);
					break;
				}
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				break;
			}
			// readFieldEnd runs after both stored and skipped fields, which keeps the field
			// framing balanced for every protocol.
			iprot.readFieldEnd();
		}
	}

}
