/*
 * Gson-bound holder of three strings, hash, src and value, which addResource hands to the current
 * draft.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Resource {

    @SerializedName("hash")
    public String hash;
    @SerializedName("src")
    public String src;
    @SerializedName("value")
    public String value;
}
