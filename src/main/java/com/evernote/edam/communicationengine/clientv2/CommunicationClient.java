/*
 * Declares eight operations a caller can invoke: dismissing, showing, sending and syncing
 * messages, logging text, saving raw state bytes, sending an analytics event and setting an auth
 * token. Each one is declared to throw TException.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TException;
import java.util.List;
import app.analytics.AnalyticsEvent;
import app.analytics.MessageRequest;
import app.analytics.Placement;
import app.analytics.ShowRequest;

public interface CommunicationClient {
    void dismissMessage(Placement placement) throws TException;

    void log(String str) throws TException;

    void saveState(byte[] bArr) throws TException;

    void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) throws TException;

    void sendMessages(List<Placement> list) throws TException;

    void setAuthToken(String str) throws TException;

    void show(ShowRequest showRequest) throws TException;

    void syncMessages(MessageRequest messageRequest) throws TException;
}
