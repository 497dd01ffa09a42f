package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import logging2.TagLogger;

public class UrlUtils {

    protected static final TagLogger log = TagLogger.forClass(UrlUtils.class);

    /**
     * Get substring after
     * @param input input string to find delimiter from
     * @param delimiter delimiter to find
     * @return string in input after delimiter; empty string if delimiter not found in input or found at its start
     */
    public static String substringAfter(String input, String delimiter) {

        // Splits at the first occurrence only. For example, ("a=b=c", "=") gives "b=c". Both
        // ("=b", "=") and ("ab=", "=") give "".
        String ret = "";

        // check inputs
        if (TextUtils.isEmpty(input) || !input.contains(delimiter)) {
            return ret;
        }

        // check boundaries
        int startIdx = input.indexOf(delimiter);
        if (startIdx <= 0 || (startIdx + delimiter.length()) > input.length()) {
            return ret;
        }

        ret = input.substring(startIdx + delimiter.length());
        return ret;
    }

    /**
     * Parses query parameters from the given url and returns them as a map
     *
     * @param urlStr url to parse query param from
     * @return map of query parameters
     * @throws Exception
     */
    public static Map<String, String> getQueryParamsFromString(String urlStr) throws Exception {
        Uri uri = Uri.parse(urlStr);
        return getQueryParams(uri);
    }

    /**
     * Parses query parameters from the given url and returns them as a map
     *
     * @param urlStr url from what to get query params map
     * @return map of query parameters
     */
    public static Map<String, String> getQueryParamsOrEmpty(String urlStr) {
        // Any parse failure yields an empty, mutable HashMap instead of an exception.
        try {
            return getQueryParamsFromString(urlStr);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Parses query parameters from the given url and returns them as a map
     *
     * @param uri url to parse query params from
     * @return map of query parameters
     * @throws Exception
     */
    public static Map<String, String> getQueryParams(Uri uri) throws Exception {
        return parseQueryParams(uri, true);
    }

    /**
     * Parses query parameters from the given url and returns them as a map
     *
     * @param uri           url to parse query params from
     * @param queryParamsOnly if true, only the query of the uri is parsed; else, if the query is empty,
     *                        everything after the first '?' of the uri string is parsed
     * @return map of parsed query parameters
     * @throws Exception
     */
    public static Map<String, String> parseQueryParams(Uri uri, boolean queryParamsOnly) throws Exception {
        
        // Insertion order is kept, so removeQueryParamsFromUrl rebuilds the remaining parameters
        // in their original order.
        Map<String, String> paramsMap = new LinkedHashMap<>();

        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            if (queryParamsOnly) {
                return paramsMap;
            } else {
                final String uriStr = uri.toString();
                // Without a '?', indexOf gives -1, so the whole uri string is parsed as the query.
                // For example, "a=1&b=2" yields {a=1, b=2}.
                query = uriStr.substring(uriStr.indexOf("?") + 1);
                if (TextUtils.isEmpty(query)) {
                    return paramsMap;
                }
            }
        }

        for (String pair : query.split("&")) {
            // Splits at the first '=' only. "q=a=b" maps q to "a=b". "a=" gives an empty value,
            // and "=x" gives an empty key.
            int idx = pair.indexOf("=");
            if (idx == -1) {
                log.error("getQueryParams - indexOf returned -1; skipping parsing pair = " + pair);
            } else {
                String key = pair.substring(0, idx);
                String val = pair.substring(idx + 1);

                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                // malformed '%' escape. That exception leaves this method.
                key = URLDecoder.decode(key, "UTF-8");
                val = URLDecoder.decode(val, "UTF-8");

                // For a repeated key the last value wins.
                paramsMap.put(key, val);
            } 
        }
        
        return paramsMap;
    }

    /**
     * Checks whether the given query params map contains a given key, and that that key's corresponding value is a valid url.
     *
     * @param queryParamsMap a map of query parameter keys and their corresponding values
     * @param queryParamKey the key to look up the url in the map
     * @return true if queryParamKey exists in queryParamMap and contains a valid url
     */
    public static boolean queryParamContainsValidUrl(@Nullable Map<String, String> queryParamsMap, @Nullable String queryParamKey) {
        if (queryParamsMap == null || queryParamsMap.isEmpty()) {
            log.warn("queryParamsMapContainsValidUrl - queryParamMap is null or empty; returning false");
            return false;
        }
        if (TextUtils.isEmpty(queryParamKey)) {
            log.warn("queryParamsMapContainsValidUrl - queryParamKey empty; returning false");
            return false;
        }

        try {
            // A missing key passes null to the URI constructor. Any exception here means false.
            String uriStr = queryParamsMap.get(queryParamKey);
            return new URI(uriStr).isAbsolute();
        } catch (Exception e) {
            log.error("queryParamsMapContainsValidUrl - exception thrown: ", e);
            return false;
        }
    }

    /**
     * Removes query parameters from url
     *
     * @param url url to be stripped from query params
     * @param queryParamsToRemove varargs or array (String[]) containing all query params to remove from url
     * @return url without the given query params; null if url is empty
     */
    @Nullable
    public static String removeQueryParamsFromUrl(@Nullable String url, @Nullable String... queryParamsToRemove) {

        if (TextUtils.isEmpty(url)) {
            log.warn("removeQueryParamsFromUrl - url empty; returning null");
            return null;
        }

        if (queryParamsToRemove == null || queryParamsToRemove.length == 0) {
            log.warn("removeQueryParamsFromUrl - no query params passed to be removed; returning original url");
            return url;
        }

        // A URL that fails to parse counts as having no parameters and is returned unchanged.
        Map<String, String> urlQueryParamsMap = UrlUtils.getQueryParamsOrEmpty(url);
        if (urlQueryParamsMap == null || urlQueryParamsMap.size() == 0) {
            log.debug("removeQueryParamsFromUrl - url contains no query params; returning original url");
            return url;
        }

        Set<String> queryParamsToRemoveSet = new HashSet<>(Arrays.asList(queryParamsToRemove));

        // Only scheme, authority and path are copied. The fragment is not carried into the result.
        Uri uri = Uri.parse(url);
        Uri.Builder b = new Uri.Builder();
        b.authority(uri.getAuthority());
        b.scheme(uri.getScheme());
        b.path(uri.getPath());

        for (Map.Entry<String, String> entry : urlQueryParamsMap.entrySet()) {
            if (queryParamsToRemoveSet.contains(entry.getKey())) {
                continue;
            }

            // The map holds decoded values, and appendQueryParameter encodes them again. If every
            // key is removed, the result has no query.
            b.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return b.toString();
    }

    public static boolean urlContainsQueryParam(@Nullable String url, @Nullable String queryParam) {
        if (TextUtils.isEmpty(url)) {
            log.warn("urlContainsQueryParam - url empty; returning false");
            return false;
        }

        if (TextUtils.isEmpty(queryParam)) {
            log.warn("urlContainsQueryParam - queryParamKey empty; returning false");
            return false;
        }

        try {
            Map<String, String> queryParamsMap = getQueryParamsFromString(url);
            // Matched against decoded keys, case-sensitive.
            return queryParamsMap.containsKey(queryParam);
        } catch (Exception e) {
            log.error("urlContainsQueryParam - exception thrown: ", e);
            return false;
        }
    }

}
