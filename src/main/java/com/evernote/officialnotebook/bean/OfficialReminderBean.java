package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import json.Column;

@Keep
public class OfficialReminderBean implements Serializable {
    @Column("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer = false;
}
