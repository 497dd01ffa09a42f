/*
 * Decodes a reply struct with up to three nested structs: an AuthTokenResult in field 0, an
 * AccountLimitsException in field 1 and a UserInfo in field 2. Each one is built only when its id
 * arrives with struct type, and any other id or type is skipped. Members whose fields are absent
 * stay null, so a caller must check which one was filled.
 */
package api.auth;

import result.AccountLimitsException;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class MultiFieldResult {
	AuthTokenResult user;
	AccountLimitsException notebookInfo;
	UserInfo syncInfo;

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
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.user = new AuthTokenResult();
					this.user.read(iprot);
					break;
				}
			case 1:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					// Each nested read consumes exactly its own struct, so the outer loop resumes
					// at the next field header.
					this.notebookInfo = new AccountLimitsException();
					this.notebookInfo.read(iprot);
					break;
				}
			case 2:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.syncInfo = new UserInfo();
					this.syncInfo.read(iprot);
					break;
				}
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				break;
			}
			iprot.readFieldEnd();
		}
	}

}
