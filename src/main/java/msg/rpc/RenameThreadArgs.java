package msg.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;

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

    private static final j_2 structDesc = new j_2("renameMessageThread_args");
    private static final b_2 authenticationTokenField = new b_2("authenticationToken", (byte)11, (short)1);
    private static final b_2 threadIdField = new b_2("threadId", (byte)10, (short)2);
    private static final b_2 threadNameField = new b_2("threadName", (byte)11, (short)3);

	public void write(f_2 oprot) throws d_2 
    {
		oprot.R(structDesc);

		if (authenticationToken != null) {
			oprot.B(authenticationTokenField);
			oprot.Q(authenticationToken);
			oprot.C();
		}
		oprot.B(threadIdField);
		oprot.G(threadId);
		oprot.C();
		if (threadName != null) {
			oprot.B(threadNameField);
			oprot.Q(threadName);
			oprot.C();
		}
		oprot.D();
		oprot.S();
	}


}
