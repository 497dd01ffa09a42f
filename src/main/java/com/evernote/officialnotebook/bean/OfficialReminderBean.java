/*
 * Serializable, Gson-bound holder of one boolean read from the JSON key isOpenHomeDrawer, false
 * when absent.
 */
package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class OfficialReminderBean implements Serializable {
    @SerializedName("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer = false;
}
