/*
 * Sends analytics-engine events as outgoing Thrift messages and never reads a reply. Each public
 * event method, such as initialize or requestPlacement, hands its arguments to a matching send
 * method. That send method wraps them in an args struct, writes the message to outputProtocol and
 * flushes the transport. All sends share one output protocol and one sequenceId counter, so each
 * message gets the next id in call order. Nothing here takes a lock, so callers on several threads
 * have to send one message at a time themselves.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import app.analytics.InitializeRequest;
import app.analytics.MessageResponse;
import app.analytics.Placement;

public class EngineClient implements TServiceClient
{
    protected TProtocol inputProtocol;
    protected TProtocol outputProtocol;
    /**
     * Starts at 0 and every send increments it before use, so the first message carries id 1 and
     * the second id 2. After Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
     */
    protected int sequenceId;

    public EngineClient(final TProtocol protocol) {
        // Passes the one protocol as both input and output, so both fields refer to the same
        // object.
        this(protocol, protocol);
    }

    public EngineClient(final TProtocol iprot, final TProtocol oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    @Override
    public TProtocol getOutputProtocol() {
        // Required by TServiceClient; returns the protocol that every send method writes to.
        return this.outputProtocol;
    }

    public void htmlFetched(final String uri, final String html) throws TException {
        // Each event method only forwards to its send counterpart and returns once the message is
        // flushed; no response is awaited.
        this.sendHtmlFetched(uri, html);
    }

    public void initialize(final InitializeRequest request) throws TException {
        this.sendInitialize(request);
    }

    public void placementIsVisible(final Placement placement) throws TException {
        this.sendPlacementIsVisible(placement);
    }

    public void placementWasDismissed(final Placement placement) throws TException {
        this.sendPlacementWasDismissed(placement);
    }

    public void placementWillNotBeVisible(final Placement placement) throws TException {
        this.sendPlacementWillNotBeVisible(placement);
    }

    public void processServerResponse(final MessageResponse response) throws TException {
        this.sendProcessServerResponse(response);
    }

    public void requestPlacement(final Placement placement) throws TException {
        this.sendRequestPlacement(placement);
    }

    /**
     * Every send follows the same order. writeMessageBegin opens the message with the method name,
     * message type 1 and a fresh sequence id. The args struct is written before writeMessageEnd,
     * and the transport's flush runs last, after the whole message. A null uri or html is left out of the args.
     */
    public void sendHtmlFetched(final String uri, final String html) throws TException {
        // If any later step throws TException, sequenceId has already advanced, so the next message still
        // gets a new id.
        this.outputProtocol.writeMessageBegin(new TMessage("htmlFetched", (byte)1, ++this.sequenceId));
        final HtmlFetchedArgs args = new HtmlFetchedArgs(uri, html);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        // Without this flush, a buffered transport could keep the finished message in memory
        // instead of sending it.
        this.outputProtocol.getTransport().flush();
    }

    public void sendInitialize(final InitializeRequest request) throws TException {
        // A null request still produces a message: InitializeArgs.write then emits an args struct
        // holding only the stop field.
        this.outputProtocol.writeMessageBegin(new TMessage("initialize", (byte)1, ++this.sequenceId));
        final InitializeArgs args = new InitializeArgs(request);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    public void sendPlacementIsVisible(final Placement placement) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("placementIsVisible", (byte)1, ++this.sequenceId));
        // As with the other placement events, a null placement is left out of the args struct
        // rather than rejected.
        final PlacementIsVisibleArgs args = new PlacementIsVisibleArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    public void sendPlacementWasDismissed(final Placement placement) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("placementWasDismissed", (byte)1, ++this.sequenceId));
        final PlacementWasDismissedArgs args = new PlacementWasDismissedArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    public void sendPlacementWillNotBeVisible(final Placement placement) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("placementWillNotBeVisible", (byte)1, ++this.sequenceId));
        final PlacementWillNotBeVisibleArgs args = new PlacementWillNotBeVisibleArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    public void sendProcessServerResponse(final MessageResponse response) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("processServerResponse", (byte)1, ++this.sequenceId));
        final ProcessServerResponseArgs args = new ProcessServerResponseArgs(response);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    public void sendRequestPlacement(final Placement placement) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("requestPlacement", (byte)1, ++this.sequenceId));
        final RequestPlacementArgs args = new RequestPlacementArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    public void sendUserAction(final Placement placement, final String action) throws TException {
        // Same sequence as the other sends, with placement and action carried together in one
        // UserActionArgs struct.
        this.outputProtocol.writeMessageBegin(new TMessage("userAction", (byte)1, ++this.sequenceId));
        final UserActionArgs args = new UserActionArgs(placement, action);
        args.write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    /**
     * Forwards to sendUserAction; like the other event methods, it neither waits for nor reads any
     * reply.
     */
    public void userAction(final Placement placement, final String action) throws TException {
        this.sendUserAction(placement, action);
    }
}
