/*
 * Uploads a local JPEG to the configured server URL with auth and language headers, reads the
 * UTF-8 reply as one string and parses it into a BizCardParser. A non-200 status returns null
 * rather than throwing. Any exception is logged and rethrown, and the finally block closes every
 * stream and disconnects the connection.
 */
package com.evernote.cardscan;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import logging2.TagLogger;

public class CardscanUploader {
    /**
     * Both timeouts are in milliseconds, so 15 seconds each for connecting and for each read.
     */
    private static final int READ_TIMEOUT = 15000;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int BUFFER_SIZE = 4096;

    private String authToken;
    private String serverUrl;
    
    public CardscanUploader(String serverUrl, String authToken) {
        super();
        this.serverUrl = serverUrl;
        this.authToken = authToken;
    }

    public BizCardParser upload(Uri uri) throws Exception {
        FileInputStream input = null;
        OutputStream output = null;
        StringReader sr = null;
        BizCardParser srp = null;
        BufferedReader br = null;
        HttpURLConnection connection = null;

        // Only the Uri's path is used, so the Uri must name a local file that FileInputStream can
        // open.
        String filename = uri.getPath();
        
        try {
        
            String lang = Locale.getDefault().getLanguage();
            TagLogger.debug("content-language: " + lang);
            
            URL url = new URL(serverUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // The default locale's language code is sent URL-encoded as the content-language
            // header.
            connection.setRequestProperty("content-language", URLEncoder.encode(lang, "UTF-8"));
            connection.addRequestProperty("Content-Type", "image/jpeg");            
            connection.setRequestProperty("auth", authToken);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.connect();

            input = new FileInputStream(filename);
            output = connection.getOutputStream();

            byte[] tmp = new byte[BUFFER_SIZE];
            int bytesRead = -1;

            // read returns -1 at end of file, and each chunk of up to 4096 bytes is written with
            // its actual length, so a short last read adds no stray bytes.
            while ((bytesRead = input.read(tmp)) > -1) {
                output.write(tmp, 0, bytesRead);
            }

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                TagLogger.warn("httpResponse status: " + status);
                // srp is still null at this point, so callers must check for null on a non-200
                // reply.
                return srp;
            }
            
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so a multi-line reply is joined into one string
            // without newlines.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String response = sb.toString();
            TagLogger.info("response: "+response);
            
            sr = new StringReader(response);
            srp = new BizCardParser();
            srp.parse(sr);

            TagLogger.info("--- CardscanResult ---\n" + srp.toString());
            return srp;
            
        } catch (Exception e) {
            e.printStackTrace();
            TagLogger.error("error getting business card data", e);
            // Rethrowing after logging lets the caller see the original exception type.
            throw e;
        } finally {
            // Each close swallows its own IOException so the remaining resources are still
            // released, with the connection disconnected last.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (sr != null) {
                sr.close();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        
    }
}
