package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import json.Column;

@Keep
public class ShareIconVisibility {

    @Column("visibility")
    public boolean visibility;
}
