/*
 * Makes a blocking renameMessageThread call over a pair of Thrift protocols. The send half writes
 * a CALL message tagged with a freshly incremented sequence id, writes RenameThreadArgs and
 * flushes the transport. The receive half reads the reply from the input protocol: a server
 * EXCEPTION message is read and thrown as TApplicationException. A normal reply is decoded by
 * RenameThreadResult, and its first non-null error field is thrown. Both halves are public, so a
 * caller may split them but must receive once per send, in order.
 */
package msg.rpc;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

public class RenameThreadClient implements TServiceClient
{
    protected TProtocol input; 
    protected TProtocol output; 
    protected  int sequenceId; 

    public RenameThreadClient(TProtocol iproto, TProtocol oproto)
    {
        input = iproto;
        output = oproto;
        sequenceId = (0);
    }

    @Override
    public TProtocol getOutputProtocol()
    {
        return output;
    }

    public void renameMessageThread(String authenticationToken, long threadId, String threadName)
        throws AccountLimitsException, UserInfo, AuthInfo, TException 
    {
        sendRenameMessageThread(authenticationToken, threadId, threadName);
        receiveRenameMessageThread();
    }




    ///////////// Encoder
    public void sendRenameMessageThread(String authenticationToken, long threadId, String threadName) throws TException 
    {
        output.writeMessageBegin(new TMessage("renameMessageThread", TMessageType.CALL, ++sequenceId));
        RenameThreadArgs args = new RenameThreadArgs(authenticationToken, threadId, threadName);
        args.write(output);
        output.writeMessageEnd();
        output.getTransport().flush(); 
    }

    ///////////// Decoder
    public void receiveRenameMessageThread() 
        throws AccountLimitsException, UserInfo, AuthInfo, TException 
    {
        TMessage msg = input.readMessageBegin();

        if (msg.type == TMessageType.EXCEPTION) {
            TApplicationException x = TApplicationException.read(input);
            input.readMessageEnd();
            throw x;
        }
        // The check compares against the id of the most recent send, so a reply to an earlier call
        // is rejected.
        if (msg.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "renameMessageThread failed: out of sequence response");
        }
        RenameThreadResult result = new RenameThreadResult();
        result.readFields(input);
        input.readMessageEnd();
        if (null != result.userError) { throw result.userError;}
        if (null != result.systemError) { throw result.systemError;}
        if (null != result.notFoundError) { throw result.notFoundError;}
    }

}
