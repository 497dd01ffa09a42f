/*
 * Decodes a three-field reply struct from a Thrift input protocol. Id 0 is read as a list of
 * MarketingPromotionCardOrListReturn, id 1 as an AccountLimitsException and id 2 as a UserInfo.
 * read18 loops over fields until STOP and dispatches on the id after checking the wire type. A
 * mismatched type or an unknown id is skipped, so fields missing from the stream keep their
 * previous value, which is null on a new instance.
 */
package api.auth;

import java.util.ArrayList;
import java.util.List;
import result.AccountLimitsException;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class FileUtils2 {
	List<MarketingPromotionCardOrListReturn> items;
	AccountLimitsException detail;
	UserInfo summary;

	public void read18(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException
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
				if (field.type == TType.LIST)
				{
					com.evernote.thrift.protocol.TList _list0 = iprot.readListBegin();
					// The list is sized up front from the declared element count. Each element is
					// a new object filled by its own read before it is appended, so the items keep
					// their stream order.
					this.items = new ArrayList<>(_list0.size);
					for (int _i1 = 0; _i1 < _list0.size; _i1++)
					{
						MarketingPromotionCardOrListReturn _elem2 = new MarketingPromotionCardOrListReturn();
						_elem2.read(iprot);
						this.items.add(_elem2);
					}
					iprot.readListEnd();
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
				// Skipping consumes the whole unknown value, whatever its type, so the next
				// readFieldBegin starts at a field boundary.
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
			}

			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
}
