package sync2;

import com.evernote.thrift.a;
import com.evernote.thrift.d_2;
import com.evernote.thrift.h_2;
import com.evernote.thrift.protocol.e_2;
import com.evernote.thrift.protocol.f_2;

import app.analytics.MessageRequest;
import app.analytics.MessageResponse;
import result.AccountLimitsException;
import result.UserInfo;

public class SyncClient implements h_2 {

    /**
     * Single-protocol form: requests and replies share one protocol object.
     */
    public SyncClient(f_2 prot) {
        this(prot, prot);
    }

    public SyncClient(f_2 iprot, f_2 oprot) {
        inProtocol = iprot;
        outProtocol = oprot;
    }

    protected f_2 inProtocol, outProtocol;
    /**
     * Send and receive must alternate. A second send before a receive raises seqId, and the
     * earlier reply is then rejected as out of sequence.
     */
    protected int seqId;

    @Override
    public f_2 a() {
        return outProtocol;
    }


    public MessageResponse syncAndReceive(String authenticationToken, MessageRequest request) throws AccountLimitsException, UserInfo, d_2 {
        this.sendSyncMessages(authenticationToken, request);
        return this.recvSyncMessages();
    }

    public MessageResponse recvSyncMessages() throws AccountLimitsException, UserInfo, d_2 {
        e_2 msg = inProtocol.p();
        // message type 3 carries an application exception
        if (msg.b == 3) {
            // The exception check comes before the sequence check, so an application exception is
            // thrown even with a stale id.
            a appException = a.read(inProtocol);
            inProtocol.q();
            throw appException;
        }
        if (msg.c != seqId) {
            throw new a(4, "syncMessages failed: out of sequence response");
        }
        SyncMessagesResult result = new SyncMessagesResult();
        result.read(inProtocol);
        inProtocol.q();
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
        throw new a(5, "syncMessages failed: unknown result");
    }

    public void sendSyncMessages(String authenticationToken, MessageRequest request) throws d_2 {
        // Pre-incremented, so the first call sends 1 and recvSyncMessages compares the reply
        // against that same value.
        outProtocol.L(new e_2("syncMessages", (byte) 1, ++this.seqId));
        SyncMessagesArgs args = new SyncMessagesArgs(authenticationToken, request);
        args.write(outProtocol);
        outProtocol.M();
        outProtocol.a().c();
    }
}
