package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import json.Column;

@Keep
public class NoteInfo {
    @Column("enml")
    public String enml;

    @Column("notebookGuid")
    public String notebookGuid;

    @Column("title")
    public String title;
}
