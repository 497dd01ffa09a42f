/*
 * Runs OkHttp requests and parses their bodies as JSON, turning transport failures into
 * TTransportException. requestJson uses the app's shared HTTP client, while requestJsonWithClient
 * can use a separate client from HttpClients. Both go through executeRequest, which returns an
 * open body only for a successful response, and the caller closes it after reading.
 * createLocalizedRequestBuilder prepares requests that carry the device locale in an
 * Accept-Language header.
 */
package com.evernote.util;

import com.evernote.Evernote;
import com.evernote.thrift.transport.TTransportException;

import app.http.HttpRequests;
import okhttp3.internal.Util;
import logging2.TagLogger;
import app.net.http.HttpClients;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    protected static final TagLogger LOG = TagLogger.forClass(HttpHelper.class);

    /**
     * Failed response bodies are logged only on debug builds that are not restricted builds; this
     * is computed once, when the class loads.
     */
    private static final boolean LOG_VERBOSE = ServiceLocator.features().isDebugBuild() && !Evernote.isRestrictedBuild();

    /**
     * Non-2xx codes and a null body are thrown inside the try, so they are caught below, the body
     * is closed, and the error is wrapped again in a TTransportException whose cause is the first
     * one.
     */
    private static ResponseBody executeRequest(Request request, boolean useAppHttpCLient) throws TTransportException {
        ResponseBody responseBody = null;
        try {
            Response response;
            if (useAppHttpCLient) {
                response = ServiceLocator.httpClient().execute(request).execute();
            } else {
                response = HttpClients.getClient(false, false).newCall(request).execute();
            }
            responseBody = response.body();
            if (!response.isSuccessful()) {
                throw new TTransportException("HTTP Response code: " + response.code());
            } else if (responseBody == null) {
                throw new TTransportException("Response body was null");
            } else {
                return responseBody;
            }
        } catch (Exception e) {
            Util.closeQuietly(responseBody);
            LOG.info("Failure trying to request url: " + request.url() + " : " + e.getMessage(), e);
            throw new TTransportException(e);
        }
    }

    public static Request.Builder createLocalizedRequestBuilder(String url) {
        Request.Builder requestBuilder = HttpRequests.createBuilderForUrl(url);
        Locale locale = Locale.getDefault();
        // Falls back to Locale.CHINA if no default locale is returned.
        if (locale == null) {
            locale = Locale.CHINA;
        }
        LOG.debug("locale=" + locale.toString());
        // Converts the Java form into a hyphenated tag, e.g. en_US becomes en-US, which URL
        // encoding leaves unchanged.
        String localeStr = locale.toString().replace("_", "-");
        LOG.debug("locale after modification=" + localeStr);
        try {
            requestBuilder.addHeader("Accept-Language", URLEncoder.encode(localeStr, "UTF-8"));
        } catch (Exception e) {
            LOG.error("couldn't set Accept-Language header", e);
        }
        return requestBuilder;
    }

    public static JSONObject requestJson(Request request) throws TTransportException, IOException, JSONException {
        return requestJsonWithClient(request, true);
    }

    public static JSONObject requestJsonWithClient(Request request, boolean useAppHttpClient) throws TTransportException, IOException, JSONException {
        ResponseBody responseBody = null;
        String bodyString = null;
        try {
            responseBody = executeRequest(request, useAppHttpClient);
            bodyString = responseBody.string();
            return new JSONObject(bodyString);
        } catch (Exception exception) {
            if (LOG_VERBOSE) {
                LOG.warn("requestForJSON - exception thrown: ", exception);
                LOG.warn(new StringBuilder().append("requestForJSON - exception with responseBody = ")
                        .append(bodyString == null ? "null" : bodyString).toString());
            }
            // Rethrows the original exception after optional logging; the finally block closes the
            // body on success and on failure.
            throw exception;
        } finally {
            Util.closeQuietly(responseBody);
        }
    }
}
