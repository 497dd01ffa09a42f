package msg.rpc;

import com.evernote.thrift.a;
import com.evernote.thrift.d_2;
import com.evernote.thrift.h_2;
import com.evernote.thrift.protocol.e_2;
import com.evernote.thrift.protocol.f_2;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

public class RenameThreadClient implements h_2
{
    protected f_2 input; 
    protected f_2 output; 
    protected  int sequenceId; 

    public RenameThreadClient(f_2 iproto, f_2 oproto)
    {
        input = iproto;
        output = oproto;
        sequenceId = (0);
    }

    @Override
    public f_2 a()
    {
        return output;
    }

    public void renameMessageThread(String authenticationToken, long threadId, String threadName)
        throws AccountLimitsException, UserInfo, AuthInfo, d_2 
    {
        sendRenameMessageThread(authenticationToken, threadId, threadName);
        receiveRenameMessageThread();
    }




    ///////////// Encoder
    public void sendRenameMessageThread(String authenticationToken, long threadId, String threadName) throws d_2 
    {
        output.L(new e_2("renameMessageThread", (byte)1, ++sequenceId));
        RenameThreadArgs args = new RenameThreadArgs(authenticationToken, threadId, threadName);
        args.write(output);
        output.M();
        output.a().c(); 
    }

    ///////////// Decoder
    public void receiveRenameMessageThread() 
        throws AccountLimitsException, UserInfo, AuthInfo, d_2 
    {
        e_2 msg = input.p();

        if (msg.b == 3) {
            a x = a.read(input);
            input.q();
            throw x;
        }
        if (msg.c != sequenceId) {
            throw new a(4, "renameMessageThread failed: out of sequence response");
        }
        RenameThreadResult result = new RenameThreadResult();
        result.readFields(input);
        input.q();
        if (null != result.userError) { throw result.userError;}
        if (null != result.systemError) { throw result.systemError;}
        if (null != result.notFoundError) { throw result.notFoundError;}
    }

}
