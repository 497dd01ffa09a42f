/*
 * Gson-mapped result of a one-time password request: success flag, session id, phone number, a
 * code and per-field errors. @Keep keeps member names intact for reflection.
 */
package com.evernote.ui.expungeuser.model;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class OneTimePasswordResponse {

    @SerializedName("c")
    public String code;

    @SerializedName("errors")
    public List<Error> errors;

    @SerializedName("success")
    public boolean success;

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("phoneNumber")
    public String phoneNumber;


    public static final class Error {
        @SerializedName("code")
        public String code;

        @SerializedName("message")
        public String message;

        /**
         * The JSON key contains a hyphen, so it is mapped to the fieldName member explicitly.
         */
        @SerializedName("field-name")
        public String fieldName;
    }

}
