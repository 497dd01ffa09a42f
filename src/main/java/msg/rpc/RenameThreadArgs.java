/*
 * Serializes the arguments of a renameMessageThread call as a Thrift struct named
 * renameMessageThread_args. The constructor stores the token, thread id and name. write() emits
 * them as fields 1 (string), 2 (i64) and 3 (string) between the struct begin and a field stop. A
 * null string is left out entirely while the id is always written, so the receiver sees an absent
 * field rather than an empty one.
 */
package msg.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class RenameThreadArgs
{
    private String authenticationToken; 
    private long threadId; 
    private String threadName; 


    public RenameThreadArgs(String authenticationToken, long threadId, String threadName) 
    {
        this.authenticationToken = authenticationToken;
        this.threadId = threadId;
        this.threadName = threadName;
    }

    private static final TStruct structDesc = new TStruct("renameMessageThread_args");
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField threadIdField = new TField("threadId", TType.I64, (short)2);
    private static final TField threadNameField = new TField("threadName", TType.STRING, (short)3);

	public void write(TProtocol oprot) throws TException 
    {
		oprot.writeStructBegin(structDesc);

		if (authenticationToken != null) {
			oprot.writeFieldBegin(authenticationTokenField);
			oprot.writeString(authenticationToken);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldBegin(threadIdField);
		oprot.writeI64(threadId);
		oprot.writeFieldEnd();
		if (threadName != null) {
			oprot.writeFieldBegin(threadNameField);
			oprot.writeString(threadName);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}


}
