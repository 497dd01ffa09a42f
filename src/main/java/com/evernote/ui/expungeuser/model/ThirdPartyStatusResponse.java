/*
 * Gson-mapped status reply with a numeric code, a message and content that carries a nickname.
 */
package com.evernote.ui.expungeuser.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ThirdPartyStatusResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("content")
    public Content content;


    public static final class Content {
        @SerializedName("nickname")
        public String nickName;
    }
}
