package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import json.Column;

@Keep
public class ResourceAmount {

    @Column("resourceAmount")
    public int resourceAmount;
}
