/*
 * Gson-bound holder of three strings, enml, notebookGuid and title, which saveNote passes to a new
 * PublicNoteDraft.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteInfo {
    @SerializedName("enml")
    public String enml;

    @SerializedName("notebookGuid")
    public String notebookGuid;

    @SerializedName("title")
    public String title;
}
