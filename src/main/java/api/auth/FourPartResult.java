/*
 * Decodes a four-field reply struct from a Thrift input protocol. Ids 0 to 3 map to an AuthStruct,
 * an AuthInfo, a UserInfo and an AccountLimitsException, and each is read by a fresh instance's
 * own read method. read19 stops at the STOP field. A field whose wire type is not STRUCT, or whose
 * id is unknown, is skipped with TProtocolUtil.skip so that reading stays aligned.
 */
package api.auth;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class FourPartResult {
	AuthStruct first;
	AuthInfo second;
	UserInfo third;
	AccountLimitsException fourth;

	public void read19(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException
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
				if (field.type == TType.STRUCT)
				{
					this.first = new AuthStruct();
					this.first.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 1:
				if (field.type == TType.STRUCT)
				{
					this.second = new AuthInfo();
					this.second.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 2:
				if (field.type == TType.STRUCT)
				{
					this.third = new UserInfo();
					this.third.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 3:
				if (field.type == TType.STRUCT)
				{
					this.fourth = new AccountLimitsException();
					this.fourth.read(iprot);
				}
				else
				{
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				}
				break;
			// Unknown ids are consumed and ignored, so extra fields in the stream do not stop
			// decoding.
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
			}

			// readFieldEnd runs after every field, whether it was decoded or skipped, and before
			// the next readFieldBegin.
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
}
