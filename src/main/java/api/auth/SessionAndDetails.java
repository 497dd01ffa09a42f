/*
 * Decodes a three-field reply struct from a Thrift input protocol. Id 0 goes into an
 * AuthTokenResult, id 1 into an AccountLimitsException and id 2 into a UserInfo, each through a
 * newly created object's read. read21 loops until the STOP field, and any field with an unexpected
 * type or an unknown id is skipped.
 */
package api.auth;

import result.AccountLimitsException;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class SessionAndDetails {
	AuthTokenResult session;
	AccountLimitsException detail;
	UserInfo summary;

	public void read21(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException
	{
		iprot.readStructBegin();
		for (;;)
		{
			com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP)
				break;
			switch (field.id)
			{
			case 0:
				// Each known id is decoded only when its wire type is STRUCT. Otherwise the value
				// is skipped, and session keeps what it held before.
				if (field.type == TType.STRUCT)
				{
					this.session = new AuthTokenResult();
					this.session.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 1:
				if (field.type == TType.STRUCT)
				{
					this.detail = new AccountLimitsException();
					this.detail.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 2:
				if (field.type == TType.STRUCT)
				{
					this.summary = new UserInfo();
					this.summary.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
			}

			// Each pass ends with readFieldEnd, whether the field was decoded or skipped.
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
}
