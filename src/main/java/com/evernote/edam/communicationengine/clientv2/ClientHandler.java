/*
 * Receiver type to which ClientV2Processor dispatches every decoded call.
 */
package com.evernote.edam.communicationengine.clientv2;

public interface ClientHandler extends CommunicationClient {
}
