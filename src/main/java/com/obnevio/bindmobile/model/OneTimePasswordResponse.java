/*
 * Gson-mapped reply to a one-time password request: a status code, phone number, success flag,
 * session id, a value under the key c and a list of per-field errors; @Keep keeps the class
 * through code shrinking.
 */
package com.obnevio.bindmobile.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class OneTimePasswordResponse implements Serializable {
    /**
     * The top-level JSON code is read as an int, while the nested Error code stays a String.
     */
    @SerializedName("code")
    public int respCode;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("success")
    public boolean success;
    @SerializedName("sessionId")
    public String sessionId;
    @SerializedName("c")
    public String code;
    @SerializedName("errors")
    public List<Error> errors;

    @Keep
    public static final class Error implements Serializable {
        @SerializedName("field-name")
        public String fieldName;
        @SerializedName("message")
        public String message;
        @SerializedName("code")
        public String code;
    }
}
