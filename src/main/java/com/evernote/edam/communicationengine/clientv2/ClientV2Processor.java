/*
 * Decodes incoming Thrift calls and dispatches each one by method name to a ClientHandler. The
 * constructor fills a name-to-function map once. process then reads the message header, looks up
 * the function and lets it decode its argument struct and call the matching handler method. No
 * function writes a reply on success, so output goes back only when a call fails: an unknown
 * method name or an undecodable argument struct produces an exception message tagged with the
 * caller's sequence id.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TType;
import java.util.HashMap;

public class ClientV2Processor
        implements com.evernote.thrift.TProcessor {

    /**
     * process matches on these exact strings, so adding a method needs both an entry here and a
     * ProcessFunction.
     */
    public ClientV2Processor(ClientHandler iface) {
        handler = iface;
        handlers.put("syncMessages", new SyncMessagesFunction());
        handlers.put("show", new ShowFunction());
        handlers.put("sendAnalyticsEvent", new SendAnalyticsEventFunction());
        handlers.put("log", new LogFunction());
        handlers.put("dismissMessage", new DismissMessageFunction());
        handlers.put("saveState", new SaveStateFunction());
        handlers.put("placementsAvailable", new PlacementsAvailableFunction());
        handlers.put("fetchHtml", new FetchHtmlFunction());
    }

    /**
     * Returns true on both paths; a TException from reading or writing propagates to the caller
     * instead.
     */
    @Override
    public boolean process(com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
            throws com.evernote.thrift.TException {
        com.evernote.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        ProcessFunction fn = handlers.get(msg.name);
        if (fn == null) {
            // skip the arguments struct of the unknown call
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, TType.STRUCT);
            // The incoming message is finished before the reply is written, so the input is
            // positioned at the next message.
            iprot.readMessageEnd();
            com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(1, (new StringBuilder()).append("Invalid method name: '").append(msg.name).append("'").toString());
            // The error reply echoes the request's name and seqid so the caller can match it to
            // its call.
            oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            // Flushes so the error reaches the caller now rather than staying in the transport's
            // buffer.
            oprot.getTransport().flush();
            return true;
        } else {
            fn.process(msg.seqid, iprot, oprot);
            return true;
        }
    }

    /**
     * Filled only in the constructor; any name missing from it takes the invalid-method path in
     * process.
     */
    protected final HashMap<String, ProcessFunction> handlers = new HashMap<String, ProcessFunction>();
    /**
     * Receiver of every decoded call, reached by all inner functions through the enclosing
     * instance.
     */
    private ClientHandler handler;

    /**
     * Decodes the placements field and hands it to handler.sendMessages.
     */
    private class PlacementsAvailableFunction
            implements ProcessFunction {
        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            PlacementsAvailableArgs args = new PlacementsAvailableArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("placementsAvailable", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            // On success nothing is written to oprot, so the caller receives no reply for this
            // call.
            iprot.readMessageEnd();
            handler.sendMessages(args.placements);
        }
    }

    /**
     * Passes the decoded state to handler.saveState, with the same error path as
     * PlacementsAvailableFunction.
     */
    private class SaveStateFunction
            implements ProcessFunction {
        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            SaveStateArgs args = new SaveStateArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("saveState", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            iprot.readMessageEnd();
            handler.saveState(args.state);
        }
    }

    /**
     * Passes the decoded placement to handler.dismissMessage, with the same error path as
     * PlacementsAvailableFunction.
     */
    private class DismissMessageFunction
            implements ProcessFunction {
        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            DismissMessageArgs args = new DismissMessageArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("dismissMessage", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            iprot.readMessageEnd();
            handler.dismissMessage(args.placement);
        }
    }

    /**
     * Passes the decoded message to handler.log, with the same error path as
     * PlacementsAvailableFunction.
     */
    private class LogFunction
            implements ProcessFunction {
        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            LogArgs args = new LogArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("log", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            iprot.readMessageEnd();
            handler.log(args.message);
        }
    }

    /**
     * Passes the decoded event to handler.sendAnalyticsEvent, with the same error path as
     * PlacementsAvailableFunction.
     */
    private class SendAnalyticsEventFunction
            implements ProcessFunction {

        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            SendAnalyticsEventArgs args = new SendAnalyticsEventArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendAnalyticsEvent", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            iprot.readMessageEnd();
            handler.sendAnalyticsEvent(args.event);
        }
    }

    /**
     * Passes the decoded request to handler.show, with the same error path as
     * PlacementsAvailableFunction.
     */
    private class ShowFunction
            implements ProcessFunction {
        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            ShowArgs args = new ShowArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("show", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;

            }

            iprot.readMessageEnd();

            handler.show(args.request);
        }
    }

    /**
     * Passes the decoded request to handler.syncMessages, with the same error path as
     * PlacementsAvailableFunction.
     */
    private class SyncMessagesFunction
            implements ProcessFunction {
        @Override
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            SyncMessagesArgs args = new SyncMessagesArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("syncMessages", TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            iprot.readMessageEnd();
            handler.syncMessages(args.request);
        }
    }

    /**
     * Registered under fetchHtml; it forwards the decoded uri field to handler.setAuthToken and,
     * like the other functions, writes nothing back on success.
     */
    private class FetchHtmlFunction
            implements ProcessFunction {

        @Override
        public void process(int seqId, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException {
            FetchHtmlArgs args = new FetchHtmlArgs();
            try {
                args.read(iprot);
            } catch (com.evernote.thrift.protocol.TProtocolException iprot_error) {
                iprot.readMessageEnd();
                com.evernote.thrift.TApplicationException x = new
                        com.evernote.thrift.TApplicationException(7, iprot_error.getMessage());
                oprot.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("fetchHtml", TMessageType.EXCEPTION, seqId));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return;
            }

            iprot.readMessageEnd();
            handler.setAuthToken(args.uri);

        }
    }

    /**
     * Contract each registered function keeps: decode its arguments from iprot after process has
     * read the header, and use seqid only to tag an error reply on oprot.
     */
    protected static interface ProcessFunction {
        public void process(int seqid, com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
                throws com.evernote.thrift.TException;
    }

}
