package http;

import androidx.annotation.NonNull;

import app.net.http.HttpClients;
import httprequest.ApiCall;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point of the simple requests to the service's REST endpoints: newRequest() / get() /
 * post() start an ApiCall, cancel(tag) drops the calls made with that tag.
 */
public final class HttpClient {

    private static volatile HttpClient sInstance;

    private final OkHttpClient mClient;

    private HttpClient(OkHttpClient client) {
        mClient = client;
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient(HttpClients.getClient());
                }
            }
        }
        return sInstance;
    }

    /**
     * A new request; get() or post() sets its method, otherwise it is a POST when it has a body or
     * parameters and a GET when not.
     */
    public static ApiCall builder() {
        return getInstance().newRequest();
    }

    public ApiCall newRequest() {
        return new ApiCall(mClient);
    }

    public ApiCall get() {
        return newRequest().get();
    }

    public ApiCall post() {
        return newRequest().post();
    }

    /**
     * A POST whose content is JSON.
     */
    public ApiCall postJson() {
        return newRequest().post().json(true);
    }

    /**
     * Cancels the calls, queued or running, made with the given tag; their callbacks are not called.
     */
    public void cancel(@NonNull Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelTag(@NonNull Object tag) {
        cancel(tag);
    }
}
