/*
 * Decodes a reply whose field 0 is a list of BusinessUser structs, with nested
 * AccountLimitsException and UserInfo structs in fields 1 and 2. read loops over field headers
 * until the stop marker. The list branch reads the list header and then decodes exactly that many
 * elements, each through its own BusinessUser.read.
 */
package api.auth;

import java.util.ArrayList;
import java.util.List;

import account3.BusinessUser;
import result.AccountLimitsException;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class UserListResult {
	
	List<BusinessUser> items;
	AccountLimitsException pageInfo;
	UserInfo errorInfo;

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
				if (field.type != TType.LIST) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					com.evernote.thrift.protocol.TList listHeader = iprot.readListBegin();
					// Sizing the list from the header avoids regrowth. A size of 3 reads three
					// users in stream order, and a size of 0 skips the loop, leaving an empty
					// list. items stays null only when field 0 never arrives.
					this.items = new ArrayList<BusinessUser>(listHeader.size);
					for (int i = 0; i < listHeader.size; i++) {
						BusinessUser item = new BusinessUser();
						item.read(iprot);
						this.items.add(item);
					}
					// The list end is read before the field end, matching the order in which the
					// two framings were opened.
					iprot.readListEnd();
					break;
				}
			case 1:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					// The nested struct is built only for struct wire type; otherwise it is
					// skipped and stays null.
					this.pageInfo = new AccountLimitsException();
					this.pageInfo.read(iprot);
					break;
				}
			case 2:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.errorInfo = new UserInfo();
					this.errorInfo.read(iprot);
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
