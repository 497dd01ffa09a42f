package com.evernote.ui.expungeuser.model;

import androidx.annotation.Keep;

import json.Column;

@Keep
public class ThirdPartyStatusResponse {

    @Column("code")
    public int code;

    @Column("message")
    public String message;

    @Column("content")
    public Content content;


    public static final class Content {
        @Column("nickname")
        public String nickName;
    }
}
