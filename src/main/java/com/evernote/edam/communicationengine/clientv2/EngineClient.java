package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.d_2;
import com.evernote.thrift.h_2;
import com.evernote.thrift.protocol.e_2;
import com.evernote.thrift.protocol.f_2;
import app.analytics.InitializeRequest;
import app.analytics.MessageResponse;
import app.analytics.Placement;

/**
 * Each public method writes one message to outputProtocol and returns; nothing in this class reads
 * a reply.
 */
public class EngineClient implements h_2
{
    protected f_2 inputProtocol;
    protected f_2 outputProtocol;
    /**
     * Pre-incremented for every message, so the first message carries 1 and the next 2. Past
     * Integer.MAX_VALUE it wraps to negative values.
     */
    protected int sequenceId;

    /**
     * The same protocol object is used for both input and output.
     */
    public EngineClient(final f_2 protocol) {
        this(protocol, protocol);
    }

    public EngineClient(final f_2 iprot, final f_2 oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    @Override
    public f_2 a() {
        return this.outputProtocol;
    }

    /**
     * The public methods only delegate to their send counterpart, so both names put the same
     * message on the wire.
     */
    public void htmlFetched(final String uri, final String html) throws d_2 {
        this.sendHtmlFetched(uri, html);
    }

    public void initialize(final InitializeRequest request) throws d_2 {
        this.sendInitialize(request);
    }

    public void placementIsVisible(final Placement placement) throws d_2 {
        this.sendPlacementIsVisible(placement);
    }

    public void placementWasDismissed(final Placement placement) throws d_2 {
        this.sendPlacementWasDismissed(placement);
    }

    public void placementWillNotBeVisible(final Placement placement) throws d_2 {
        this.sendPlacementWillNotBeVisible(placement);
    }

    public void processServerResponse(final MessageResponse response) throws d_2 {
        this.sendProcessServerResponse(response);
    }

    public void requestPlacement(final Placement placement) throws d_2 {
        this.sendRequestPlacement(placement);
    }

    /**
     * Every send follows the same order. L opens the message with the method name, message type 1
     * and a fresh sequence id. The args struct is written before M, and c on the object from a()
     * runs last, after the whole message. A null uri or html is left out of the args.
     */
    public void sendHtmlFetched(final String uri, final String html) throws d_2 {
        // If any later step throws d_2, sequenceId has already advanced, so the next message still
        // gets a new id.
        this.outputProtocol.L(new e_2("htmlFetched", (byte)1, ++this.sequenceId));
        final HtmlFetchedArgs args = new HtmlFetchedArgs(uri, html);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendInitialize(final InitializeRequest request) throws d_2 {
        this.outputProtocol.L(new e_2("initialize", (byte)1, ++this.sequenceId));
        final InitializeArgs args = new InitializeArgs(request);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendPlacementIsVisible(final Placement placement) throws d_2 {
        this.outputProtocol.L(new e_2("placementIsVisible", (byte)1, ++this.sequenceId));
        final PlacementIsVisibleArgs args = new PlacementIsVisibleArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendPlacementWasDismissed(final Placement placement) throws d_2 {
        this.outputProtocol.L(new e_2("placementWasDismissed", (byte)1, ++this.sequenceId));
        final PlacementWasDismissedArgs args = new PlacementWasDismissedArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendPlacementWillNotBeVisible(final Placement placement) throws d_2 {
        this.outputProtocol.L(new e_2("placementWillNotBeVisible", (byte)1, ++this.sequenceId));
        final PlacementWillNotBeVisibleArgs args = new PlacementWillNotBeVisibleArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendProcessServerResponse(final MessageResponse response) throws d_2 {
        this.outputProtocol.L(new e_2("processServerResponse", (byte)1, ++this.sequenceId));
        final ProcessServerResponseArgs args = new ProcessServerResponseArgs(response);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendRequestPlacement(final Placement placement) throws d_2 {
        this.outputProtocol.L(new e_2("requestPlacement", (byte)1, ++this.sequenceId));
        final RequestPlacementArgs args = new RequestPlacementArgs(placement);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void sendUserAction(final Placement placement, final String action) throws d_2 {
        this.outputProtocol.L(new e_2("userAction", (byte)1, ++this.sequenceId));
        final UserActionArgs args = new UserActionArgs(placement, action);
        args.write(this.outputProtocol);
        this.outputProtocol.M();
        this.outputProtocol.a().c();
    }

    public void userAction(final Placement placement, final String action) throws d_2 {
        this.sendUserAction(placement, action);
    }
}
