package com.evernote.ui.expungeuser.model;

import androidx.annotation.Keep;

import java.util.List;

import json.Column;

@Keep
public class OneTimePasswordResponse {

    @Column("c")
    public String code;

    @Column("errors")
    public List<Error> errors;

    @Column("success")
    public boolean success;

    @Column("sessionId")
    public String sessionId;

    @Column("phoneNumber")
    public String phoneNumber;


    public static final class Error {
        @Column("code")
        public String code;

        @Column("message")
        public String message;

        @Column("field-name")
        public String fieldName;
    }

}
