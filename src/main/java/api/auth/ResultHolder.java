/*
 * Decodes a reply whose field 0 holds a nested BootstrapInfo struct and skips all other fields. It
 * compares field types against numeric codes instead of TType constants, and it leaves the loop
 * with break, so readStructEnd runs once after the last field.
 */
package api.auth;

class ResultHolder {
    
	BootstrapInfo result;

	public void read(com.evernote.thrift.protocol.TProtocol iprot)
	        throws com.evernote.thrift.TException {
	   iprot.readStructBegin();
	    while (true) {
	        com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
	        if (field.type == 0) {
	            break;
	        }
	        switch (field.id) {
	            case 0:
	                // BootstrapInfo.read consumes the whole nested struct; if field 0 arrives with
	                // another type, it is skipped and result stays null.
	                if (field.type == 12) {
	                    this.result = new BootstrapInfo();
	                    this.result.read(iprot);
	                    break;
	                } else {
	                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
	                    break;
	                }
	            default:
	            	com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
	                break;
	        }
	        iprot.readFieldEnd();   
	    }
	    // The struct end is read here, after the loop, because the stop branch only breaks out and
	    // does not return.
	    iprot.readStructEnd();
	}
}
