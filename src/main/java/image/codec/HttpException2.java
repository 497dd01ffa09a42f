/*
 * An IOException that carries an HTTP status code. Each constructor chains down to the
 * four-argument one, which appends ", status code: N" to the message. UNKNOWN (-1) is used when no
 * code is given.
 */
package image.codec;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * An exception representing an error during a HTTP operation.
 */
public final class HttpException2 extends IOException {
    @SuppressWarnings("unused")
    public static final int UNKNOWN = -1;
    private static final long serialVersionUID = 1;
    private final int statusCode;

    public HttpException2(int statusCode) {
        this("Http request failed", statusCode);
    }


    @Deprecated
    public HttpException2(String message) {
        this(message, UNKNOWN);
    }


    public HttpException2(String message, int statusCode) {
        this(message, statusCode, null /*cause*/);
    }


    public HttpException2(String message, int statusCode, @Nullable Throwable cause) {
        // For example, new HttpException2(404) has the message "Http request failed, status code:
        // 404".
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
