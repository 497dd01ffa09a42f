package sync2;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;

import app.analytics.MessageRequest;
import app.analytics.MessageResponse;
import result.AccountLimitsException;
import result.UserInfo;

public class SyncClient implements TServiceClient {

    /**
     * Single-protocol form: requests and replies share one protocol object.
     */
    public SyncClient(TProtocol prot) {
        this(prot, prot);
    }

    public SyncClient(TProtocol iprot, TProtocol oprot) {
        inProtocol = iprot;
        outProtocol = oprot;
    }

    protected TProtocol inProtocol, outProtocol;
    /**
     * Send and receive must alternate. A second send before a receive raises seqId, and the
     * earlier reply is then rejected as out of sequence.
     */
    protected int seqId;

    @Override
    public TProtocol getOutputProtocol() {
        return outProtocol;
    }


    public MessageResponse syncAndReceive(String authenticationToken, MessageRequest request) throws AccountLimitsException, UserInfo, TException {
        this.sendSyncMessages(authenticationToken, request);
        return this.recvSyncMessages();
    }

    public MessageResponse recvSyncMessages() throws AccountLimitsException, UserInfo, TException {
        TMessage msg = inProtocol.readMessageBegin();
        // message type 3 carries an application exception
        if (msg.type == TMessageType.EXCEPTION) {
            // The exception check comes before the sequence check, so an application exception is
            // thrown even with a stale id.
            TApplicationException appException = TApplicationException.read(inProtocol);
            inProtocol.readMessageEnd();
            throw appException;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "syncMessages failed: out of sequence response");
        }
        SyncMessagesResult result = new SyncMessagesResult();
        result.read(inProtocol);
        inProtocol.readMessageEnd();
        // The first non-null of success, user exception and system exception wins; if none is set,
        // the result is unknown.
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "syncMessages failed: unknown result");
    }

    public void sendSyncMessages(String authenticationToken, MessageRequest request) throws TException {
        // Pre-incremented, so the first call sends 1 and recvSyncMessages compares the reply
        // against that same value.
        outProtocol.writeMessageBegin(new TMessage("syncMessages", TMessageType.CALL, ++this.seqId));
        SyncMessagesArgs args = new SyncMessagesArgs(authenticationToken, request);
        args.write(outProtocol);
        outProtocol.writeMessageEnd();
        outProtocol.getTransport().flush();
    }
}
