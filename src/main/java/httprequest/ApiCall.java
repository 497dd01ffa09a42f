package httprequest;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import callback.ResponseCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to a REST endpoint, built step by step and sent with execute / enqueue. Parameters
 * go into the query of a GET; a POST sends its body, or else its parameters as a form (or as a
 * JSON object with json(true)). The answer is handed to a ResponseCallback.
 */
public class ApiCall {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final OkHttpClient mClient;
    private String mMethod;
    private String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mBody;
    private boolean mJson;
    private boolean mSecure;
    private boolean mAsync = true;
    private Object mTag;

    public ApiCall(OkHttpClient client) {
        mClient = client;
    }

    public ApiCall get() {
        mMethod = "GET";
        return this;
    }

    public ApiCall post() {
        mMethod = "POST";
        return this;
    }

    public ApiCall url(String url) {
        mUrl = url;
        return this;
    }

    public ApiCall setUrl(String url) {
        return url(url);
    }

    public ApiCall addHeader(String name, String value) {
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
        return this;
    }

    public ApiCall header(String name, String value) {
        return addHeader(name, value);
    }

    /**
     * A parameter; its value is sent as text (String.valueOf), a null value is left out.
     */
    public ApiCall addParam(String name, Object value) {
        if (name != null && value != null) {
            mParams.put(name, String.valueOf(value));
        }
        return this;
    }

    public ApiCall param(String name, Object value) {
        return addParam(name, value);
    }

    /**
     * The body, sent as JSON: a String as it is, a JSONObject / JSONArray as its text, any other
     * object as Gson writes it.
     */
    public ApiCall body(Object body) {
        if (body == null || body instanceof String) {
            mBody = (String) body;
        } else if (body instanceof JSONObject || body instanceof JSONArray) {
            mBody = body.toString();
        } else {
            mBody = new Gson().toJson(body);
        }
        return this;
    }

    public ApiCall setBody(Object body) {
        return body(body);
    }

    public ApiCall content(String body) {
        return body(body);
    }

    /**
     * The JSON object as the body.
     */
    public ApiCall jsonBody(Object json) {
        return json(true).body(json);
    }

    public ApiCall jsonParams(JSONObject json) {
        return jsonBody(json);
    }

    /**
     * Sends the parameters of a POST without a body as one JSON object instead of a form.
     */
    public ApiCall json(boolean json) {
        mJson = json;
        return this;
    }

    public ApiCall jsonContent(boolean json) {
        return json(json);
    }

    /**
     * Only over HTTPS: an http:// address is sent as https://.
     */
    public ApiCall setSecure(boolean secure) {
        mSecure = secure;
        return this;
    }

    /**
     * True (the default): sent on OkHttp's threads and answered on the main thread. False: sent
     * and answered on the calling thread, which must not be the main thread.
     */
    public ApiCall async(boolean async) {
        mAsync = async;
        return this;
    }

    /**
     * A tag for HttpClient.cancel.
     */
    public ApiCall tag(Object tag) {
        mTag = tag;
        return this;
    }

    public void execute(ResponseCallback callback) {
        enqueue(callback);
    }

    public void enqueue(final ResponseCallback callback) {
        final Call call;
        try {
            call = mClient.newCall(buildRequest());
        } catch (Exception e) {
            deliverFailure(callback, -1, e.getMessage(), mAsync);
            return;
        }
        if (!mAsync) {
            try {
                deliver(callback, call.execute(), false);
            } catch (IOException e) {
                if (!call.isCanceled()) {
                    deliverFailure(callback, -1, e.getMessage(), false);
                }
            }
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!call.isCanceled()) {
                    deliverFailure(callback, -1, e.getMessage(), true);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!call.isCanceled()) {
                    deliver(callback, response, true);
                } else {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest() throws JSONException {
        String url = mUrl;
        if (mSecure && url != null && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        String method = mMethod != null ? mMethod : (mBody != null || !mParams.isEmpty() ? "POST" : "GET");

        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (mTag != null) {
            builder.tag(mTag);
        }

        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            return builder.url(urlBuilder.build()).get().build();
        }

        RequestBody body;
        if (mBody != null) {
            body = RequestBody.create(JSON, mBody);
            if (!mParams.isEmpty()) {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
                url = urlBuilder.build().toString();
            }
        } else if (mJson) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                object.put(param.getKey(), param.getValue());
            }
            body = RequestBody.create(JSON, object.toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return builder.url(url).method(method, body).build();
    }

    private static void deliver(final ResponseCallback callback, Response response, boolean onMainThread) {
        final int code = response.code();
        final boolean successful = response.isSuccessful();
        String text;
        try {
            ResponseBody body = response.body();
            text = body != null ? body.string() : "";
        } catch (IOException e) {
            deliverFailure(callback, -1, e.getMessage(), onMainThread);
            return;
        } finally {
            response.close();
        }
        final String responseText = text;
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (successful) {
                    callback.onSuccess(code, responseText);
                } else {
                    callback.onFailure(code, responseText);
                }
            }
        };
        if (onMainThread) {
            MAIN_HANDLER.post(delivery);
        } else {
            delivery.run();
        }
    }

    private static void deliverFailure(final ResponseCallback callback, final int code, final String message,
                                       boolean onMainThread) {
        if (callback == null) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, message);
            }
        };
        if (onMainThread) {
            MAIN_HANDLER.post(delivery);
        } else {
            delivery.run();
        }
    }
}
