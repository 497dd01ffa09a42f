// Stands for okhttp3.internal.huc.OkHttpURLConnection of okhttp-urlconnection, which OkHttp 3.14 (the
// version here) no longer has: an HttpURLConnection whose request is made by an OkHttpClient.
package okhttp3.internal.huc;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public final class OkHttpURLConnection extends HttpURLConnection {
    private final OkHttpClient client;
    private final Map<String, List<String>> requestHeaders = new LinkedHashMap<>();
    private ByteArrayOutputStream requestBody;
    private Response response;

    public OkHttpURLConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override
    public void connect() throws IOException {
        execute();
    }

    private synchronized Response execute() throws IOException {
        if (response != null) {
            return response;
        }
        connected = true;
        Headers.Builder headers = new Headers.Builder();
        for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
            for (String value : entry.getValue()) {
                headers.add(entry.getKey(), value);
            }
        }
        RequestBody body = null;
        if (HttpMethod.permitsRequestBody(method)) {
            String contentType = getRequestProperty("Content-Type");
            byte[] bytes = requestBody != null ? requestBody.toByteArray() : new byte[0];
            body = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, bytes);
        }
        Request request = new Request.Builder().url(url).headers(headers.build()).method(method, body).build();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .followRedirects(getInstanceFollowRedirects())
                .build();
        response = callClient.newCall(request).execute();
        responseCode = response.code();
        responseMessage = response.message();
        return response;
    }

    @Override
    public void disconnect() {
        if (response != null) {
            response.close();
        }
    }

    @Override
    public boolean usingProxy() {
        return client.proxy() != null;
    }

    @Override
    public int getResponseCode() throws IOException {
        return execute().code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return execute().message();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (!doInput) {
            throw new ProtocolException("This protocol does not support input");
        }
        Response r = execute();
        if (r.code() >= HTTP_BAD_REQUEST) {
            throw new FileNotFoundException(url.toString());
        }
        return r.body().byteStream();
    }

    @Override
    public InputStream getErrorStream() {
        try {
            Response r = execute();
            return r.code() >= HTTP_BAD_REQUEST && r.body() != null ? r.body().byteStream() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (response != null) {
            throw new ProtocolException("cannot write request body after response has been read");
        }
        if (!doOutput) {
            doOutput = true;
        }
        if ("GET".equals(method)) {
            method = "POST";
        }
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        List<String> values = new ArrayList<>();
        values.add(newValue);
        requestHeaders.put(field, values);
    }

    @Override
    public void addRequestProperty(String field, String value) {
        List<String> values = requestHeaders.get(field);
        if (values == null) {
            values = new ArrayList<>();
            requestHeaders.put(field, values);
        }
        values.add(value);
    }

    @Override
    public String getRequestProperty(String field) {
        for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(field) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(entry.getValue().size() - 1);
            }
        }
        return null;
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return Collections.unmodifiableMap(requestHeaders);
    }

    @Override
    public String getHeaderField(String name) {
        try {
            Response r = execute();
            return name == null ? r.protocol() + " " + r.code() + " " + r.message() : r.header(name);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getHeaderField(int position) {
        try {
            Headers headers = execute().headers();
            return position >= 0 && position < headers.size() ? headers.value(position) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getHeaderFieldKey(int position) {
        try {
            Headers headers = execute().headers();
            return position >= 0 && position < headers.size() ? headers.name(position) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            return execute().headers().toMultimap();
        } catch (IOException e) {
            return Collections.emptyMap();
        }
    }
}
