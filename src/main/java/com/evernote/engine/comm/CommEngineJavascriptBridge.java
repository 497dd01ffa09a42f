/*
 * Receives base64-encoded Thrift binary messages from page script and runs each through a
 * ClientV2Processor. That processor is backed by one CommEngineClientHandler, which is created
 * lazily around the given manager and then reused. Any reply the processor writes goes into a
 * local in-memory buffer, and nothing sends it back to the page.
 */
package com.evernote.engine.comm;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.edam.communicationengine.clientv2.ClientHandler;
import com.evernote.edam.communicationengine.clientv2.ClientV2Processor;
import com.evernote.ui.helper.JsInterfaceBase;

import app.comm.CommEngineClientHandler;
import app.comm.CommEngineManager;

import logging2.TagLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CommEngineJavascriptBridge extends JsInterfaceBase {
    protected static final TagLogger LOG = TagLogger.forClass(CommEngineJavascriptBridge.class);
    private static final boolean DEBUG = Boolean.FALSE.equals(Evernote.isRestrictedBuild());

    private CommEngineManager commEngine;
    private ClientHandler mainAppIface;

    public CommEngineJavascriptBridge(CommEngineManager commEngine) {
        this.commEngine = commEngine;
    }

    @Nullable
    public CommEngineClientHandler getCommEngineClientHandler() {
        // The cast holds because getMainAppIface only ever creates a CommEngineClientHandler;
        // returns null when no manager was supplied.
        return (CommEngineClientHandler) getMainAppIface();
    }

    @Nullable
    public ClientHandler getMainAppIface() {

        // Built once and cached. With a null manager it stays null, and every call logs the
        // warning again.
        if (mainAppIface == null) {
            if (DEBUG) {
                LOG.debug("getMainAppIface - initializing new CommEngineClientHandler");
            }
            if (commEngine != null) {
                mainAppIface = new CommEngineClientHandler(commEngine);
            } else {
                LOG.warn("getMainAppIface - mCommEngine is null!");
            }

        }

        return mainAppIface;
    }

    @JavascriptInterface
    public void handleJavascriptEvent(String b64encodedMessage) {
        try {
            // Malformed base64 throws IllegalArgumentException, which the catch below logs.
            byte[] data = Base64.decode(b64encodedMessage, Base64.DEFAULT);
            com.evernote.thrift.transport.TIOStreamTransport trans =
                    new com.evernote.thrift.transport.TIOStreamTransport(new ByteArrayInputStream(data), new ByteArrayOutputStream(1024));
            com.evernote.thrift.protocol.TBinaryProtocol prot = new com.evernote.thrift.protocol.TBinaryProtocol(trans);
            ClientHandler clientHandler = getMainAppIface();
            // A new processor is built for each message, while the handler is shared across all of
            // them.
            ClientV2Processor proc = new ClientV2Processor(clientHandler);
            proc.process(prot, prot);

        } catch (Exception e) {
            // Errors are only logged with the raw message, and nothing is reported back to the
            // JavaScript caller.
            LOG.error("handleJavascriptEvent - exception thrown processing message = " + b64encodedMessage, e);
        }
    }
}
