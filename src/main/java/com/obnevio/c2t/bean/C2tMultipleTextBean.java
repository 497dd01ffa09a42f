/*
 * Gson bean for a text entry with a link and an enable flag; its text field is read from the JSON
 * key attributedText, not text, and a missing enable stays false.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tMultipleTextBean {
    public C2tTextBaseBean getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    @SerializedName("attributedText")
    private C2tTextBaseBean text;
    @SerializedName("url")
    private String url;
    @SerializedName("enable")
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setText(C2tTextBaseBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
