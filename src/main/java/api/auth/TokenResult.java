/*
 * Decodes a reply holding up to three nested structs: an AuthTokenResult in field 0, an
 * AccountLimitsException in field 1 and a UserInfo in field 2. read checks each field's id and
 * wire type, builds and fills the matching object, and skips anything else, so members that never
 * arrive stay null. Reaching the stop marker breaks the loop, and readStructEnd follows it.
 */
package api.auth;

import result.AccountLimitsException;
import result.UserInfo;
import com.evernote.thrift.protocol.TType;

class TokenResult {

	/**
	 * These members are package-private and have no accessors, so only code in api.auth can reach
	 * them once read has filled them.
	 */
	AuthTokenResult authToken;
	AccountLimitsException userInfo;
	UserInfo businessInfo;
	
	 public void read(com.evernote.thrift.protocol.TProtocol iprot)
	           throws com.evernote.thrift.TException {
	        iprot.readStructBegin();
	        while (true) {
	            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
	            if (field.type == TType.STOP) {
	                break;
	            }
	            switch (field.id) {
	                case 0:
	                    // A new object is created each time the field arrives, so a repeated field
	                    // 0 replaces the earlier token result.
	                    if (field.type == TType.STRUCT) {
	                        this.authToken = new AuthTokenResult();
	                        this.authToken.read(iprot);
	                        break;
	                    } else {
	                    	com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
	                        break;
	                    }
	                case 1:
	                    if (field.type == TType.STRUCT) {
	                        this.userInfo = new AccountLimitsException();
	                        this.userInfo.read(iprot);
	                        break;
	                    } else {
	                    	com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
	                        break;
	                    }
	                case 2:
	                    // Field 2 follows the same pattern: a UserInfo is built only for struct
	                    // type, and any other type is skipped.
	                    if (field.type == TType.STRUCT) {
	                        this.businessInfo = new UserInfo();
	                        this.businessInfo.read(iprot);
	                        break;
	                    } else {
	                    	com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
	                        break;
	                    }
	                default:
	                	com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
	                    break;
	            }
	            // Closing every field, including skipped ones, keeps the protocol's framing
	            // balanced before the next header is read.
	            iprot.readFieldEnd();       
	        }
	        iprot.readStructEnd();
	        
	    }

}
