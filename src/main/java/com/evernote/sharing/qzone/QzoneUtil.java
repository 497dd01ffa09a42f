/*
 * Static helpers for Qzone sharing. They classify image attachments, percent-encode values, build
 * the upload request JSON, Base64-encode a file, read an HTTP response body and sign a request
 * with HMAC-SHA1. Signing is a chain: buildSignatureBase, then encodeUrlSpecials, then
 * hmacSha1Base64 keyed with the app key plus '&'. There is no shared state. Several helpers catch
 * their checked exceptions, print the trace and return null or a partial result instead of
 * throwing.
 */
package com.evernote.sharing.qzone;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evernote.android.edam.HashUtil;
import com.evernote.note.composer.Attachment;
import com.evernote.util.TextHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class QzoneUtil
{
    public static boolean isImageAttachment(Attachment attachment)
    {
        String mimeType = attachment.mime;
        // A null or empty MIME type counts as not an image. For example "image/png" gives true and
        // "application/pdf" gives false.
        if (TextUtils.isEmpty(mimeType))
        {
            return false;
        }

        return mimeType.startsWith("image");
    }

    // URLEncoder turns spaces into '+' and leaves '*' as is; switch both to percent escapes
    public static String encodeUrlSpecials(String s)
    {
        // Example: URLEncoder gives "a+b*" for "a b*", and this turns it into "a%20b%2A". A
        // literal '+' in the original input was already escaped as %2B, so it is not affected.
        String result = s.replace("+", "%20");
        return result.replace("*", "%2A");
    }

    public static JSONObject buildUploadJson(File attachment,
            String checksum,
            String openId,
            String accessToken)
    {
        // File.length() yields 0 for a missing file, so file_len is then 0 rather than an error.
        long fileLen = attachment.length();

        JSONObject json = new JSONObject();
        JSONObject token = new JSONObject();
        JSONObject env = new JSONObject();

        try
        {
            json.put("uin", openId);
            // The token and env objects are attached before they are filled. Later puts into them
            // still appear in json because json holds the same object references.
            json.put("token", token);
            token.put("type", "8");
            token.put("data", accessToken);
            token.put("ext_key", openId);
            token.put("appid", "YOUR_QQ_APP_ID");
            json.put("appid", "openid_photo");
            json.put("checksum", checksum);
            json.put("check_type", 0);
            json.put("file_len", fileLen);
            json.put("env", env);
            env.put("refer", "openapi");
            json.put("albumType", 22);
        }
        catch (JSONException e)
        {
            // On failure the caller still gets json holding whatever keys were put before the
            // exception.
            e.printStackTrace();
        }

        return json;
    }

    public static String urlEncode(String value)
    {
        // Null or empty input returns null, not an empty string.
        if (TextHelper.isEmpty(value))
        {
            return null;
        }

        String result = null;
        try
        {
            result = URLEncoder.encode(value, "UTF-8");
            // Example: "a b" becomes "a+b" from URLEncoder and then "a%20b".
            return encodeUrlSpecials(result);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the whole file into memory before encoding. A null, missing or unreadable file yields
     * null.
     */
    public static String encodeFileBase64(File file)
    {
        if (file == null)
        {
            return null;
        }

        String result = null;
        try
        {
            InputStream is = new FileInputStream(file);
            byte[] bytes = HashUtil.readBytes(is);
            result = HashUtil.encode(bytes);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each byte read becomes the char with the same value, so multi-byte UTF-8 text is not decoded
     * into its characters. On an IOException the text read so far is returned, possibly empty.
     */
    static String readResponse(HttpURLConnection conn)
    {
        StringBuffer response = new StringBuffer();
        try
        {
            InputStream is = conn.getInputStream();
            int i;
            while ((i = is.read()) != -1)
            {
                response.append((char) i);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return response.toString();
    }

    /**
     * Signs a GET to the fixed token path. baseUrl is treated as the parameter string. Returns
     * null if the HMAC setup fails.
     */
    static String signRequest(String baseUrl)
    {
        String sourceString = QzoneUtil.encodeUrlSpecials(buildSignatureBase(baseUrl));
        Log.d("qzone", "the source string is:" + sourceString);
        try
        {
            return hmacSha1Base64(sourceString, "YOUR_QZONE_APP_KEY" + '&');
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // Signature base string: METHOD&encoded(path)&encoded(params)
    private static String buildSignatureBase(String baseUrl)
    {
        // Example: baseUrl "a=1&b=2" yields "GET&%2Fv3%2Ftoken%2Fonce&a%3D1%26b%3D2". Returns null
        // only if UTF-8 encoding fails.
        String method = "GET";
        try
        {
            return method + '&' + URLEncoder.encode("/v3/token/once", "UTF-8")
                    + '&' + URLEncoder.encode(baseUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both key and message go through getBytes() with the platform default charset, so non-ASCII
     * input depends on that charset.
     */
    public static String hmacSha1Base64(String sourceString,
            String appKey)
        throws NoSuchAlgorithmException, InvalidKeyException
    {
        final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
        SecretKeySpec key = new SecretKeySpec((appKey).getBytes(), HMAC_SHA1_ALGORITHM);

        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(key);

        byte[] rawHmac = mac.doFinal((sourceString).getBytes());

        // URL_SAFE uses '-' and '_' in place of '+' and '/'. Without NO_WRAP the encoder appends a
        // line break, which trim removes.
        return Base64.encodeToString(rawHmac, Base64.URL_SAFE).trim();
    }
}
