package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import json.Column;

@Keep
public class Resource {

    @Column("hash")
    public String hash;
    @Column("src")
    public String src;
    @Column("value")
    public String value;
}
