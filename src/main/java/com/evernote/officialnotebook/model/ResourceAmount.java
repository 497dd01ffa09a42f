/*
 * Gson-bound holder of one int read from the JSON key resourceAmount.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ResourceAmount {

    @SerializedName("resourceAmount")
    public int resourceAmount;
}
