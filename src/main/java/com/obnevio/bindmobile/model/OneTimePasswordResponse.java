package com.obnevio.bindmobile.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import serialization.Column;

/**
 * Kept so the serialization mapping can still find these fields by name.
 */
@Keep
public class OneTimePasswordResponse implements Serializable {
    @Column("code")
    public int respCode;
    @Column("phoneNumber")
    public String phoneNumber;
    @Column("success")
    public boolean success;
    @Column("sessionId")
    public String sessionId;
    /**
     * Reads the JSON key "c". The key "code" fills respCode instead.
     */
    @Column("c")
    public String code;
    @Column("errors")
    public List<Error> errors;

    @Keep
    public static final class Error implements Serializable {
        @Column("field-name")
        public String fieldName;
        @Column("message")
        public String message;
        @Column("code")
        public String code;
    }
}
