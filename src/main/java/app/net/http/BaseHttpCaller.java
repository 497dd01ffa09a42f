/*
 * Wraps the shared default client from HttpClients. execute only creates an OkHttp Call, which the
 * caller must still run with execute() or enqueue().
 */
package app.net.http;

import logging2.TagLogger;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Basic http caller in okhttp3 style.
 */
public class BaseHttpCaller {
    static final TagLogger LOG = TagLogger.forClass(BaseHttpCaller.class);

    protected final OkHttpClient client;

    public BaseHttpCaller() {
        client = HttpClients.getClient();
    }

    public Call execute(Request request) {
        return client.newCall(request);
    }
}
