/*
 * Decodes a three-field reply struct from a Thrift input protocol. Id 0 is read into a
 * SubscriptionInfo, id 1 into an AccountLimitsException and id 2 into a UserInfo, each through a
 * fresh object's read method. read20 loops until the STOP field and skips any field whose type or
 * id does not match.
 */
package api.auth;

import account3.SubscriptionInfo;
import result.AccountLimitsException;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class StatusAndDetails {
	SubscriptionInfo status;
	AccountLimitsException detail;
	UserInfo summary;

	public void read20(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException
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
				// A wire type other than STRUCT for id 0 is skipped, so status stays as it was,
				// which is null on a new instance.
				if (field.type == TType.STRUCT)
				{
					this.status = new SubscriptionInfo();
					this.status.read(iprot);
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
				// Any id other than 0, 1 or 2 is skipped, and the loop then moves on to the next
				// field.
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
			}

			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
}
