/*
 * Reads a page's name and size from metadata embedded in a PNG, which can come from a content Uri,
 * a file path or a stream, and can write them back as JSON. fromUri and fromFile check their
 * inputs and the MIME type, open a stream, hand it to fromStream and close it themselves.
 * fromStream asks PngPageCodec for the metadata object and builds the signature from its width,
 * height and optional name. Exceptions inside these paths are caught and logged, and the method
 * returns null rather than throwing.
 */
package app.graphics;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.pagefile.PngPageCodec;
import logging2.TagLogger;

/**
 * A quick reference to the PNG file embedded page metadata.
 */
public class PageSignature {

    /**
     * A page name, if set.
     */
    String name;

    /**
     * Page width.
     */
    float width;

    /**
     * Page height.
     */
    float height;

    /**
     * When true, fromStream passes the codec result straight to the JSON constructor without first
     * checking it for null.
     */
    public static boolean useRawJson = false;

    public PageSignature(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /**
     * Retrieves page metadata from a given Uri.
     * Only PNG is supported.
     *
     * @param cx       the context
     */
    static public PageSignature fromUri(Context cx, Uri uri, String mimeType) {
        // A null context or Uri, or any MIME type other than image/png in any letter case, yields
        // null before anything is opened.
        if (cx == null || uri == null) {
            return null;
        }
        if (!"image/png".equalsIgnoreCase(mimeType)) {
            return null;
        }

        InputStream in = null;
        try {
            in = cx.getContentResolver().openInputStream(uri);
            // fromStream repeats the PNG check. The stream is closed in finally whether parsing
            // succeeds or fails, and any error on close is ignored.
            return fromStream(cx, in, mimeType);
        } catch (Exception e) {
            TagLogger.verbose("-------------- extractPageSignature() Exception:", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Retrieves page metadata from a given file path.
     * Only PNG is supported.
     *
     * @param cx       the context
     */
    static public PageSignature fromFile(Context cx, String filePath, String mimeType) {
        // Same guards as fromUri: a null context or path, or a MIME type that is not PNG, returns
        // null before the file is opened.
        if (cx == null || filePath == null) {
            return null;
        }
        if (!"image/png".equalsIgnoreCase(mimeType)) {
            return null;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(new File(filePath));
            return fromStream(cx, in, mimeType);
        } catch (Exception e) {
            TagLogger.verbose("-------------- extractPageSignature() Exception:", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static public PageSignature fromStream(Context cx, InputStream in, String mimeType) {
        if (cx == null || in == null) {
            return null;
        }

        // The test ignores case, so "IMAGE/PNG" also passes, as it does in the other two entry
        // points.
        boolean png = "image/png".compareToIgnoreCase(mimeType) == 0;

        if (!png) {
            return null;
        }

        try {
            if (useRawJson) {
                // If the metadata is null, the JSON constructor throws. That exception is caught
                // below, so the result is still null, but with a log entry.
                return new PageSignature(PngPageCodec.readMetadata(in));
            } else {
                JSONObject o = PngPageCodec.readMetadata(in);
                if (o != null) {
                    return new PageSignature(o);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            TagLogger.verbose("-------------- extractPageSignature() Exception:", e);
            return null;
        }
    }

    /**
     * Compares width and height with exact float equality and ignores the name. For example, two
     * differently named pages that are both 595 by 842 match.
     */
    public boolean matchesSize(PageSignature other) {
        if (other == null) {
            return false;
        }
        boolean result = other.width == this.width
                && other.height == this.height;
        return result;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        // The name is left out when it is null. Reading it back with optString then also gives
        // null, so a round trip keeps it null.
        if (name != null) {
            o.put("name", name);
        }
        o.put("width", width);
        o.put("height", height);
        return o;
    }

    public PageSignature(JSONObject o) throws JSONException {
        name = o.optString("name", null);
        // getDouble throws JSONException when width or height is missing or not numeric, so both
        // are required. The double is then narrowed to float.
        width = (float) o.getDouble("width");
        height = (float) o.getDouble("height");
    }

}
